/*
 * Contract for a pet sort: a display label plus in-place sorts for PetEntry and Pet vectors.
 */
package app.pet.party;

import java.util.Vector;

public interface PetSortOrder {
    String getLabel();

    void sortEntries(Vector v);

    void sortPets(Vector v);
}
