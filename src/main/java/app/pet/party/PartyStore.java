/*
 * Keeps each pet's chosen list position in memory and in shared preferences. The single instance
 * loads the stored pairs when it is first asked for, sortEntries and applyParty sort field pets
 * and list entries by those positions, and notifyChanged writes the map back. add and clear change
 * only memory, so a change is lost unless save or notifyChanged follows.
 */
package app.pet.party;

import android.content.SharedPreferences;

import app.pet2.Pet;
import app.pet2.PetTable.PetEntry;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

/**
 * The order the player arranged the pets in by swapping them in the pet list (party mode): each
 * pet id maps to its list position. It is kept in shared preferences under PET_PARTY_ORDER as
 * "id:position" pairs separated by commas. Pets without a stored position go last, in the order
 * they already have.
 */
public class PartyStore {
    private static PartyStore instance;
    private final String prefKey = "PET_PARTY_ORDER";
    private final HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();

    private PartyStore() {
        load();
    }

    public static PartyStore getInstance() {
        if (instance == null) {
            instance = new PartyStore();
        }
        return instance;
    }

    public void clear() {
        this.positions.clear();
    }

    public void add(int petId, int position) {
        this.positions.put(petId, position);
    }

    private int positionOf(int petId) {
        Integer position = this.positions.get(petId);
        // Pets without a position get Integer.MAX_VALUE and sort after every stored position;
        // Integer.compare is used because subtracting with that value would overflow.
        return position == null ? Integer.MAX_VALUE : position;
    }

    /** Sorts the field pets (Pet, keyed by map id) into the party order. */
    public void sortEntries(Vector pets) {
        // The list must hold only Pet objects, since the comparator casts every element.
        // Collections.sort is stable, so pets that share a position, as all unstored ones do, keep
        // their order.
        Collections.sort(pets, new Comparator<Pet>() {
            public int compare(Pet o1, Pet o2) {
                return Integer.compare(positionOf(o1.getMapId()), positionOf(o2.getMapId()));
            }
        });
    }

    /** Sorts the pet list entries (PetEntry, keyed by id) into the party order. */
    public void applyParty(Vector entries) {
        // The same rule applies to PetEntry, which is keyed by id rather than by map id.
        Collections.sort(entries, new Comparator<PetEntry>() {
            public int compare(PetEntry o1, PetEntry o2) {
                return Integer.compare(positionOf(o1.getId()), positionOf(o2.getId()));
            }
        });
    }

    public void setEntries(Vector entries) {
        applyParty(entries);
    }

    /** A swap finished: the new order is kept. */
    public void notifyChanged() {
        save();
    }

    public void load() {
        this.positions.clear();
        String saved = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString(this.prefKey, "");
        if (saved.length() == 0) {
            return;
        }
        // For example, "12:0,7:1" gives pet 12 position 0 and pet 7 position 1; a pair without
        // exactly one colon is skipped.
        for (String pair : saved.split(",")) {
            String[] parts = pair.split(":");
            if (parts.length == 2) {
                try {
                    this.positions.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                } catch (NumberFormatException e) {
                    // A damaged pair is dropped; the pet then goes last.
                }
            }
        }
    }

    public void save() {
        StringBuilder saved = new StringBuilder();
        // Pairs are written in the map's iteration order; each pair carries its own position, so
        // load does not depend on that order.
        for (Integer petId : this.positions.keySet()) {
            if (saved.length() > 0) {
                saved.append(',');
            }
            saved.append(petId).append(':').append(this.positions.get(petId));
        }
        SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        edit.putString(this.prefKey, saved.toString());
        // commit writes the change before it returns.
        edit.commit();
    }
}
