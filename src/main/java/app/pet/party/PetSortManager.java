/*
 * Lazily created singleton that picks one of nine sort orders by an index persisted in
 * SharedPreferences under PET_SORT_TYPE. The constructor builds the order array, then loadSortType
 * reads the stored index and sets current. sortEntries and sortPets delegate to current, sorting
 * the given Vector in place. setSortType changes the choice in memory only; saveSortType must be
 * called to persist it. Each order has one comparator for PetEntry vectors, with ties broken by
 * getId, and one for Pet vectors, with ties broken by getMapId.
 */
package app.pet.party;

import android.content.SharedPreferences;

import app.pet2.Pet;
import app.pet2.PetTable.PetEntry;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PetSortManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PetSortManager instance;
    /**
     * Holds the same string as the literal key used in loadSortType and saveSortType.
     */
    private final String prefKey = "PET_SORT_TYPE";
    /**
     * Array positions are the persisted values, running 0 for none through 8 for luk, so
     * reordering entries changes what stored preferences mean.
     */
    public final PetSortOrder[] sortOrders;
    /**
     * Holds -1 only until the constructor's loadSortType call replaces it.
     */
    private int sortType;
    /**
     * Stays null until loadSortType runs. The constructor calls it, so sortEntries and sortPets
     * always find a value.
     */
    private PetSortOrder current = null;

    private PetSortManager() {
        this.sortType = -1;
        // The array must exist before loadSortType, which indexes it.
        this.sortOrders = new PetSortOrder[]{new NoneSortOrder(), new LevelSortOrder(), new NameSortOrder(), new StrSortOrder(), new IntSortOrder(), new VitSortOrder(), new AgiSortOrder(), new DexSortOrder(), new LukSortOrder()};
        loadSortType();
    }

    public static PetSortManager getInstance() {
        if (instance == null) {
            instance = new PetSortManager();
        }
        return instance;
    }

    public int getSortType() {
        return this.sortType;
    }

    /**
     * Defaults to 0 when no value is stored. A stored value at or above the array length falls
     * back to 0, so a stored 12 selects NoneSortOrder.
     */
    public void loadSortType() {
        this.sortType = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PET_SORT_TYPE", 0);
        if (this.sortOrders.length <= this.sortType) {
            this.sortType = 0;
        }
        this.current = this.sortOrders[this.sortType];
    }

    /**
     * commit writes synchronously and returns a success flag, which is discarded here.
     */
    public void saveSortType() {
        SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        edit.putInt("PET_SORT_TYPE", this.sortType);
        edit.commit();
    }

    /**
     * The index must lie from 0 to 8, otherwise array indexing throws
     * ArrayIndexOutOfBoundsException. Nothing is saved until saveSortType.
     */
    public void setSortType(int i) {
        this.sortType = i;
        this.current = this.sortOrders[i];
    }

    /**
     * The Vector must hold PetEntry objects, or the comparator's cast fails.
     */
    public void sortEntries(Vector v) {
        this.current.sortEntries(v);
    }

    /**
     * The Vector must hold Pet objects, or the comparator's cast fails.
     */
    public void sortPets(Vector v) {
        this.current.sortPets(v);
    }

    /**
     * Sorts ascending by id for entries and by map id for pets.
     */
    private class NoneSortOrder implements PetSortOrder {
        private NoneSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_none");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    return o1.getId() - o2.getId();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    return o1.getMapId() - o2.getMapId();
                }
            });
        }
    }

    /**
     * Sorts descending by base rank, with ties ascending by id. Ranks 5 (id 9), 5 (id 2) and 8
     * sort as 8, then id 2, then id 9.
     */
    private class LevelSortOrder implements PetSortOrder {
        private LevelSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_level");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getBaseRank() == o2.getBaseRank()) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getBaseRank() - o1.getBaseRank();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getBaseRank() == o2.getBaseRank()) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getBaseRank() - o1.getBaseRank();
                }
            });
        }
    }

    /**
     * Sorts names in reverse String.compareTo order, so "Cat" comes before "Bat". Equal names fall
     * back to ascending id or map id.
     */
    private class NameSortOrder implements PetSortOrder {
        private NameSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_name");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getName().equals(o2.getName())) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getName().compareTo(o1.getName());
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getName().equals(o2.getName())) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getName().compareTo(o1.getName());
                }
            });
        }
    }

    /**
     * Same pattern as the stat orders below: the key sorts descending and ties sort ascending by
     * id or map id. Here the keys are getMaxAtk for entries and getStat(0) for pets.
     */
    private class StrSortOrder implements PetSortOrder {
        private StrSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_str");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getMaxAtk() == o2.getMaxAtk()) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getMaxAtk() - o1.getMaxAtk();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getStat(0) == o2.getStat(0)) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getStat(0) - o1.getStat(0);
                }
            });
        }
    }

    /**
     * Keys are getMaxHpGrowth for entries and getStat(1) for pets.
     */
    private class IntSortOrder implements PetSortOrder {
        private IntSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_int");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getMaxHpGrowth() == o2.getMaxHpGrowth()) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getMaxHpGrowth() - o1.getMaxHpGrowth();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getStat(1) == o2.getStat(1)) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getStat(1) - o1.getStat(1);
                }
            });
        }
    }

    /**
     * Keys are getMaxDef for entries and getStat(2) for pets.
     */
    private class VitSortOrder implements PetSortOrder {
        private VitSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_vit");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getMaxDef() == o2.getMaxDef()) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getMaxDef() - o1.getMaxDef();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getStat(2) == o2.getStat(2)) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getStat(2) - o1.getStat(2);
                }
            });
        }
    }

    /**
     * Keys are getMaxGrowth for entries and getStat(3) for pets.
     */
    private class AgiSortOrder implements PetSortOrder {
        private AgiSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_agi");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getMaxGrowth() == o2.getMaxGrowth()) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getMaxGrowth() - o1.getMaxGrowth();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getStat(3) == o2.getStat(3)) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getStat(3) - o1.getStat(3);
                }
            });
        }
    }

    /**
     * Keys are getMaxFoodValue for entries and getStat(4) for pets.
     */
    private class DexSortOrder implements PetSortOrder {
        private DexSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_dex");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getMaxFoodValue() == o2.getMaxFoodValue()) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getMaxFoodValue() - o1.getMaxFoodValue();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getStat(4) == o2.getStat(4)) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getStat(4) - o1.getStat(4);
                }
            });
        }
    }

    /**
     * Keys are getMaxSpGrowth for entries and getStat(5) for pets.
     */
    private class LukSortOrder implements PetSortOrder {
        private LukSortOrder() {
        }

        @Override
        public String getLabel() {
            return ISFramework.getString("pet_list_sort_luk");
        }

        @Override
        public void sortEntries(Vector v) {
            Collections.sort(v, new Comparator<PetEntry>() {
                public int compare(PetEntry o1, PetEntry o2) {
                    if (o1.getMaxSpGrowth() == o2.getMaxSpGrowth()) {
                        return o1.getId() - o2.getId();
                    }
                    return o2.getMaxSpGrowth() - o1.getMaxSpGrowth();
                }
            });
        }

        @Override
        public void sortPets(Vector v) {
            Collections.sort(v, new Comparator<Pet>() {
                public int compare(Pet o1, Pet o2) {
                    if (o1.getStat(5) == o2.getStat(5)) {
                        return o1.getMapId() - o2.getMapId();
                    }
                    return o2.getStat(5) - o1.getStat(5);
                }
            });
        }
    }
}
