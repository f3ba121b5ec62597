// Stand-in: the native client's answers for the island's pets (the pets on the island, a pet's
// status, an egg's hatch and skill, the pet storage and the money bank's deposit that pays it, the
// pet house's requests), from the sections [island pets], [island pet], [pet storage] and [pet
// skill eggs] of stubs/world.txt, in the formats that the client's parsers read. The requests
// that the game's server would answer later change those rows and set the state that the client
// polls.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class IslandPetAnswers {
    // The pet that came last: hatched, or taken from the storage into a pet house (PetHouseAnswers).
    static final String[][] arrived = new String[1][];

    private IslandPetAnswers() {}

    static void install() {
        // "petstand NAME": the player walks up to the island's pet of that name (the island has no
        // walk of its own here), so that the pet is the one nearest.
        PhoneRun.commands.put("petstand", name -> {
            for (Object o : app.pet.PetManager.getInstance().getPetMap().values()) {
                app.pet.PetActor pet = (app.pet.PetActor) o;
                if (pet.getName().equals(name.trim())) {
                    app.player.PlayerActor.getInstance2().setPosition(pet.getPosition().clone());
                }
            }
        });
        // The pet food list's touch area, which no code asks the place of (so the layout stand-in
        // would not know it): the list's whole area, as its rows.
        ShadowNativeUImanager.rect("/ui/island_pet_feed_menu.dat", "scroll_hit");
        // The limit, the pets, then the wild pet (its type, -1 none; its level; its grade).
        NativeCalls.serve("NativeConnection.getIslandPetListNative", a -> bytes(out -> {
            List<String[]> rows = World.rows("island pets");
            out.writeByte(World.number("island pet.limit", 3));
            out.writeShort(rows.size());
            for (String[] r : rows) pet(out, r);
            out.writeShort(World.number("island pet.wild", -1));
            out.writeShort(0);
            out.writeByte(7);
        }));
        // A pet's status; asked for an id that no pet has (the reload of a hatch or of a pick-up from
        // the storage), the pet that came last.
        NativeCalls.serve("NativeConnection.GetPetStatusData", a -> {
            String[] r = pet((int) a[0]) != null ? pet((int) a[0]) : arrived[0];
            return r == null ? null : bytes(out -> pet(out, r));
        });
        // The storage: capacity, import tickets, the fee, then the stored pets (id, name).
        NativeCalls.serve("NativeConnection.GetPetStorageListFromNative", a -> bytes(out -> {
            List<String[]> rows = World.rows("pet storage");
            out.writeInt(World.number("island pet.storageMax", 5));
            out.writeInt(World.number("island pet.tickets", 0));
            out.writeLong(World.number("island pet.fee", 0));
            out.writeInt(rows.size());
            for (String[] r : rows) {
                out.writeInt(Integer.parseInt(r[0]));
                string(out, r[1]);
            }
        }));
        // The money bank: its number and the money deposited in it.
        NativeCalls.serve("NativeConnection.GetResultDepositMoneyInfo", a -> bytes(out -> {
            out.writeInt(World.number("island pet.bank", 0));
            out.writeLong(World.number("island pet.money", 0));
        }));
        // A pet fed (its island index first) is no longer hungry (attribute 1 goes), and the food
        // (its unique id second) leaves the bag; the hours until it can eat again ([pet food]).
        NativeCalls.serve("NativeConnection.SendPetFeed", a -> {
            Listing.request("NativeConnection.SendPetFeed", a);
            int[] feed = (int[]) a[0];
            String[] pet = pet(feed[0]);
            if (pet != null) pet[14] = String.valueOf(Integer.parseInt(pet[14]) & ~1);
            ItemAnswers.take(feed[1], 1);
            return null;
        });
        NativeCalls.serve("NativeConnection.getPetHungryTime",
                a -> World.number("pet food.hungryTime", 0));
        // A pet's training (its state) changes, once a day (attribute 2 goes).
        NativeCalls.serve("NativeConnection.IslandPetChangeTraining", a -> {
            Listing.request("NativeConnection.IslandPetChangeTraining", a[0], (int) (char) a[1]);
            String[] pet = pet((int) a[0]);
            if (pet != null) {
                pet[14] = String.valueOf(Integer.parseInt(pet[14]) & ~2);
                pet[16] = String.valueOf((int) (char) a[1]);
            }
            return null;
        });
        // A pet forgets its skill, for 500 of the player's island points.
        NativeCalls.serve("NativeConnection.PetSkillForget", a -> {
            Listing.request("NativeConnection.PetSkillForget", a);
            String[] pet = pet((int) a[0]);
            if (pet != null) pet[12] = "0";
            return set("island pet.points", World.number("island pet.points", 0) - 500);
        });
        // An egg (its unique id second) teaches the pet (its island index first) the skill that
        // [pet skill eggs] names for the egg's item, and leaves the bag; getPetNewSkill answers it.
        // An egg no longer in the bag is refused (the island's state 2), and the pet keeps its skill.
        NativeCalls.serve("NativeConnection.PetSkillEgg", a -> {
            Listing.request("NativeConnection.PetSkillEgg", a);
            String skill = null;
            for (String[] item : World.rows("items")) {
                if (!item[1].equals(String.valueOf(a[1]))) continue;
                skill = "0";
                for (String[] egg : World.rows("pet skill eggs")) if (egg[0].equals(item[0])) skill = egg[1];
            }
            if (skill == null) return set("island.state", 2);
            String[] pet = pet((int) a[0]);
            if (pet != null) pet[12] = skill;
            ItemAnswers.take(a[1], 1);
            return set("island pet.newSkill", skill);
        });
        NativeCalls.serve("NativeConnection.getPetNewSkill", a -> World.number("island pet.newSkill", 0));
        // A synthesis: the material pet (the second) goes into the base pet.
        NativeCalls.serve("NativeConnection.sendPetSynthesize", a -> {
            Listing.request("NativeConnection.sendPetSynthesize", a);
            World.rows("island pets").remove(pet((int) a[1]));
            return null;
        });
        // An egg hatched (its unique id): it leaves the bag and a pet (type 3), with no name yet,
        // comes to the island under the next island index.
        NativeCalls.serve("NativeConnection.SendPetHatchOut", a -> {
            Listing.request("NativeConnection.SendPetHatchOut", a);
            World.rows("items").removeIf(r -> r[1].equals(String.valueOf(a[0])));
            List<String[]> pets = World.rows("island pets");
            int index = 11;
            for (String[] r : pets) index = Math.max(index, Integer.parseInt(r[0]) + 1);
            arrived[0] = new String[] {String.valueOf(index), "3", "", "10", "100", "1", "2", "2", "2", "2", "2", "2", "0", "100", "0", "1", "0"};
            pets.add(arrived[0]);
            return null;
        });
        // A pet let go leaves the island.
        NativeCalls.serve("NativeConnection.PetRelease", a -> {
            Listing.request("NativeConnection.PetRelease", a);
            World.rows("island pets").remove(pet((int) a[0]));
            return null;
        });
        // A pet's new name.
        NativeCalls.serve("NativeConnection.renamePet", a -> {
            Listing.request("NativeConnection.renamePet", a);
            String[] pet = pet((int) a[0]);
            if (pet != null) pet[2] = (String) a[1];
            return null;
        });
        // The player's island points, which a feed and a synthesis ask for again.
        NativeCalls.serve("NativeConnection.getislandPointState", a -> World.number("island pet.pointState", 0));
        NativeCalls.serve("NativeConnection.getIslandPoint", a -> new int[] {World.number("island pet.points", 0), 0});
        NativeCalls.serve("NativeConnection.getPetHouseComState", a -> World.number("island pet.houseCom", 0));
        NativeCalls.serve("NativeConnection.resetPetHouseComState", a -> set("island pet.houseCom", 0));
    }

    // A pet's record: island index, type, name, vit, agility, rank, six stats, skill, scale,
    // attributes, grade (its hunger: 2 hungry with attribute 1, else 0 sated), flags, timing (0),
    // six bonuses (0), state, selected (0).
    private static void pet(DataOutputStream out, String[] r) throws IOException {
        out.writeInt(Integer.parseInt(r[0]));
        out.writeShort(Integer.parseInt(r[1]));
        string(out, r[2]);
        for (int f = 3; f < 15; f++) out.writeShort(Integer.parseInt(r[f]));
        out.writeByte((Integer.parseInt(r[14]) & 1) != 0 ? 2 : 0);
        out.writeInt(Integer.parseInt(r[15]));
        for (int f = 0; f < 7; f++) out.writeShort(0);
        out.writeByte(Integer.parseInt(r[16]));
        out.writeShort(0);
    }

    private static String[] pet(int index) {
        for (String[] r : World.rows("island pets")) {
            if (r[0].equals(String.valueOf(index))) return r;
        }
        return null;
    }

    private static Object set(String key, Object value) {
        World.set(key, String.valueOf(value));
        return null;
    }

    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    private static byte[] bytes(Writer writer) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(buffer)) {
            writer.write(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return buffer.toByteArray();
    }

    private static void string(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }
}
