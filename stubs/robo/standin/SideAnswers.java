// Stand-in: the native client's answers for the side systems (the field pet, the island's login,
// settings and objects, the planters), from the sections [pet], [pets], [island], [island objects],
// [planters], [harvest], [harvest result] and [item db] of stubs/world.txt, in the formats that
// the client's parsers read. The requests that the game's server would answer later set the state
// slot that the client polls.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class SideAnswers {
    private SideAnswers() {}

    static void install() {
        // "goto CLASS [N]": the launcher changes to that scene (its constructor, with no argument or
        // the int N), in the game with the world's first character, for the jobs whose scene the
        // start doesn't reach.
        PhoneRun.commands.put("goto", name -> {
            try {
                World.set("player.character", World.rows("characters").get(0)[0]);
                Connection.open();
                Connection.step(Connection.CONNECT, Connection.LOGIN);
                String[] words = name.trim().split(" ");
                Class<?> scene = Class.forName(words[0]);
                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene((app.scene.BaseScene) (words.length > 1
                        ? scene.getConstructor(int.class).newInstance(Integer.parseInt(words[1]))
                        : scene.getConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                Listing.event("error", "goto " + name + ": " + e);
            }
        });
        // The field pet: state slots 0..9 (2 = answered), the pet list, the pet that accompanies.
        NativeCalls.serve("NativeConnection.getPetState", a -> World.number("pet.state" + a[0], 0));
        NativeCalls.serve("NativeConnection.setPetState", a -> set("pet.state" + a[0], a[1]));
        NativeCalls.serve("NativeConnection.getAccompanyPet", a -> World.number("pet.accompany", -1));
        NativeCalls.serve("NativeConnection.getPetListData", a -> petList());
        // A pet type's record: name, level, hp, attack, defense, magic attack and defense, hit
        // rate, a skipped int, evasion, four skipped ints, element.
        NativeCalls.serve("NativeConnection.getIslandMonsterData", a -> {
            for (String[] r : World.rows("pet types")) {
                if (!r[0].equals(String.valueOf(a[0]))) continue;
                return bytes(out -> {
                    string(out, r[1]);
                    for (int f = 2; f < 9; f++) out.writeInt(Integer.parseInt(r[f]));
                    out.writeInt(0);
                    out.writeInt(Integer.parseInt(r[9]));
                    for (int f = 0; f < 4; f++) out.writeInt(0);
                    out.writeInt(Integer.parseInt(r[10]));
                });
            }
            return null;
        });
        NativeCalls.serve("NativeConnection.PetAccompany", a -> {
            Listing.request("NativeConnection.PetAccompany", a);
            set("pet.accompany", a[0]);
            // The pet that comes out has its HP and SP ([pet] hp, sp): slot 7 answered.
            set("pet.state7", 2);
            return set("pet.state1", 2);
        });
        // The pets' HP and SP changes (slot 7): int count, then pet id, HP, SP; the pet out.
        NativeCalls.serve("NativeConnection.getPetHpMpChangeData", a -> bytes(out -> {
            out.writeInt(1);
            out.writeInt(World.number("pet.accompany", -1));
            out.writeInt(World.number("pet.hp", 0));
            out.writeInt(World.number("pet.sp", 0));
        }));
        // The pet's attack on a monster (slot 2): answered at once with [pet] damage and flags.
        NativeCalls.serve("NativeConnection.PetAttack", a -> {
            Listing.request("NativeConnection.PetAttack", a);
            set("pet.target", a[0]);
            return set("pet.state2", 2);
        });
        // Its result (slot 2): int monster id, int damage, short flags.
        NativeCalls.serve("NativeConnection.getPetAttackDamageData", a -> bytes(out -> {
            out.writeInt(World.number("pet.target", -1));
            out.writeInt(World.number("pet.damage", 0));
            out.writeShort(World.number("pet.flags", 0));
        }));
        // The pet's heal (slot 5), answered at once: the pet out heals by its INT (the second of its
        // six stats in [pets]) the pet itself (kind 1: [pet] hp, slot 7 answered) or the player
        // (kind 2: [status] hp, the status flag raised), up to the max HP that the client shows for
        // each (the pet's MaxHP, the status bar's limit).
        NativeCalls.serve("NativeConnection.PetHeal", a -> {
            Listing.request("NativeConnection.PetHeal", a);
            int pet = World.number("pet.accompany", -1), amount = 0;
            for (String[] r : World.rows("pets")) if (r[0].equals(String.valueOf(pet))) amount = Integer.parseInt(r[7]);
            boolean self = ((Number) a[0]).intValue() == 1;
            String hp = self ? "pet.hp" : "status.hp";
            int max = self ? app.pet2.PetManager.getInstance().findPetById(pet).getMaxHpValue()
                    : app.player.PlayerActor.getInstance2().getComboLevel();
            set(hp, Math.min(World.number(hp, 0) + amount, max));
            if (self) set("pet.state7", 2);
            else Connection.flag(FieldAnswers.STATUS);
            set("pet.heal", amount + "," + a[0]);
            return set("pet.state5", 2);
        });
        // Its result (slot 5): int amount, byte kind.
        NativeCalls.serve("NativeConnection.getPetHealData", a -> bytes(out -> {
            String[] heal = World.value("pet.heal", "0,0").split(",");
            out.writeInt(Integer.parseInt(heal[0]));
            out.writeByte(Integer.parseInt(heal[1]));
        }));
        NativeCalls.serve("NativeConnection.PetReturn", a -> {
            Listing.request("NativeConnection.PetReturn", a);
            set("pet.accompany", -1);
            return set("pet.state1", 2);
        });
        NativeCalls.serve("NativeConnection.updatePetInstruct", a -> {
            Listing.request("NativeConnection.updatePetInstruct", a);
            World.set("pet.instruct", a[0] + "," + a[1] + "," + a[2] + "," + a[3]);
            return set("pet.state4", 2);
        });

        // The island: the login's state (0 done, 2 refused, with its error), its settings, objects.
        NativeCalls.serve("NativeConnection.islandLogin", a -> {
            Listing.request("NativeConnection.islandLogin", a);
            // A visit to the island of [island] visitOwner takes its visitPassword (error 10).
            boolean refused = String.valueOf(a[0]).equals(World.value("island.visitOwner", ""))
                    && !World.value("island.visitPassword", "").equals(a[2]);
            World.set("island.owner", String.valueOf(a[0]));
            World.set("island.state", refused ? "2" : "0");
            World.set("island.error", refused ? "10" : "0");
            return 0;
        });
        NativeCalls.serve("NativeConnection.getislandState", a -> World.number("island.state", 0));
        NativeCalls.serve("NativeConnection.getislandError", a -> World.number("island.error", 0));
        NativeCalls.serve("NativeConnection.resetislandState", a -> set("island.state", 0));
        NativeCalls.serve("NativeConnection.islandGetSettingData", a -> bytes(out -> {
            string(out, World.value("island.name", ""));
            out.writeShort(World.number("island.restriction", 1));
            out.writeShort(World.number("island.inviteLimit", 1));
            out.writeShort(World.number("island.access", 0));
            string(out, World.value("island.password", ""));
        }));
        // The islands of others, a page: a short, the page count, then per island: owner id, shelf
        // id, name, parties, entry type, party size, max and min ([other islands]).
        NativeCalls.serve("NativeConnection.islandGetOtherList", a -> {
            Listing.request("NativeConnection.islandGetOtherList", (int) (Character) a[0], a[1]);
            set("island.state", 0);
            return 0;
        });
        NativeCalls.serve("NativeConnection.islandGetOtherListfromCus", a -> bytes(out -> {
            List<String[]> rows = World.rows("other islands");
            out.writeShort(0);
            out.writeShort(1);
            out.writeInt(rows.size());
            for (String[] r : rows) {
                out.writeInt(Integer.parseInt(r[0]));
                out.writeInt(Integer.parseInt(r[1]));
                string(out, r[2]);
                string(out, r[3]);
                for (int f = 4; f < 8; f++) out.writeShort(Integer.parseInt(r[f]));
            }
        }));
        // The item database (getDBItem): id, name, type, price, level, weight, four stats, slot,
        // stack, flags, description ([item db]); an item not listed has none.
        NativeCalls.serve("NativeConnection.getDBItem", a -> {
            for (String[] r : World.rows("item db")) {
                if (!r[0].equals(String.valueOf(a[0]))) continue;
                return bytes(out -> {
                    for (int f = 0; f < 14; f++) {
                        if (f == 1 || f == 13) string(out, r[f]);
                        else out.writeInt(Integer.parseInt(r[f]));
                    }
                });
            }
            return null;
        });
        NativeCalls.serve("NativeConnection.getislandObj", a -> islandObjects());
        NativeCalls.serve("NativeConnection.islandHouseSaveObj", a -> {
            Listing.request("NativeConnection.islandHouseSaveObj", a);
            saveIslandObjects((int[]) a[0]);
            return null;
        });

        // The planters: a net state a request (0 data, 3 water, 4 harvest, 5 destroy, 7 load), the
        // planters and what they give.
        NativeCalls.serve("NativeConnection.getCultivationNetState", a -> World.number("planter.net" + a[0], 0));
        // A state of 1 marks a request sent: the stand-in answers it at once (2).
        NativeCalls.serve("NativeConnection.setCultivationNetState", a -> {
            if (((Number) a[0]).intValue() == 1) Listing.request("NativeConnection.setCultivationNetState", a);
            return set("planter.net" + a[1], ((Number) a[0]).intValue() == 1 ? 2 : a[0]);
        });
        for (String[] action : new String[][] {{"CultivationWatering", "3"}, {"CultivationHarvest", "4"}, {"CultivationDestruction", "5"}}) {
            NativeCalls.serve("NativeConnection." + action[0], a -> {
                Listing.request("NativeConnection." + action[0], a);
                tend(String.valueOf(a[0]), action[1]);
                return set("planter.net" + action[1], 2);
            });
        }
        // The planters' data asked again: answered at once (action 0 reads it).
        NativeCalls.serve("NativeConnection.requestCultivationData", a -> {
            Listing.request("NativeConnection.requestCultivationData", a);
            return set("planter.net0", 2);
        });
        NativeCalls.serve("NativeConnection.getPlanterObjDataList", a -> {
            List<String[]> rows = World.rows("planters");
            int[] list = new int[1 + 3 * rows.size()];
            list[0] = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                for (int f = 0; f < 3; f++) list[1 + 3 * i + f] = Integer.parseInt(rows.get(i)[f]);
            }
            return list;
        });
        NativeCalls.serve("NativeConnection.getCultivationInitDataList", a -> bytes(out -> {
            List<String[]> rows = World.rows("planters");
            out.writeInt(rows.size());
            for (String[] r : rows) {
                out.writeInt(Integer.parseInt(r[1]));
                out.writeShort(Integer.parseInt(r[0]));
                for (int f = 3; f < 6; f++) out.writeShort(Integer.parseInt(r[f]));
                out.writeByte(Integer.parseInt(r[6]));
                out.writeByte(Integer.parseInt(r[7]));
            }
        }));
        NativeCalls.serve("NativeConnection.getHarvestList", a -> harvest("harvest result"));
        NativeCalls.serve("NativeConnection.getCultivationHarvestItemData", a -> harvest("harvest"));
    }

    // The planter that a request names (the island object of that record id; its area is the
    // planter's slot) keeps what the request did: watered (sub phase 1 to 0, 3 to 2), harvested
    // (2 to 0, 3 to 1), destroyed (no crop: phase -1, sub phase 1, the object's seed 0), as the
    // client marks it.
    private static void tend(String index, String action) {
        for (String[] object : World.rows("island objects")) {
            if (!object[1].equals(index)) continue;
            if (action.equals("5")) object[3] = "0";
            for (String[] p : World.rows("planters")) {
                if (!p[0].equals(object[2])) continue;
                int sub = Integer.parseInt(p[7]);
                p[7] = String.valueOf(action.equals("3") ? sub & ~1 : action.equals("4") ? sub & 1 : 1);
                if (action.equals("5")) p[6] = "-1";
            }
        }
    }

    // The count, then per item: id (int) and count (short).
    private static byte[] harvest(String section) {
        return bytes(out -> {
            List<String[]> rows = World.rows(section);
            out.writeInt(rows.size());
            for (String[] r : rows) {
                out.writeInt(Integer.parseInt(r[0]));
                out.writeShort(Integer.parseInt(r[1]));
            }
        });
    }

    private static Object set(String key, Object value) {
        World.set(key, String.valueOf(value));
        return null;
    }

    // The header (the four instruct values), the count, then per pet: id, type, name, level, rank,
    // bonus, six stats and two extras.
    private static byte[] petList() {
        return bytes(out -> {
            String[] instruct = World.value("pet.instruct", "0,0,0,0").split(",");
            for (String v : instruct) out.writeShort(Integer.parseInt(v.trim()));
            List<String[]> rows = World.rows("pets");
            out.writeInt(rows.size());
            for (String[] r : rows) {
                out.writeInt(Integer.parseInt(r[0]));
                out.writeShort(Integer.parseInt(r[1]));
                string(out, r[2]);
                for (int f = 3; f < 14; f++) out.writeShort(Integer.parseInt(r[f]));
            }
        });
    }

    // The island logged in to: one of [other islands] has its own objects, [island objects OWNER].
    private static int[] islandObjects() {
        String owner = World.value("island.owner", "");
        boolean other = World.rows("other islands").stream().anyMatch(r -> r[0].equals(owner));
        List<String[]> rows = World.rows(other ? "island objects " + owner : "island objects");
        int[] list = new int[8 * rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            for (int f = 0; f < 8; f++) list[8 * i + f] = Integer.parseInt(rows.get(i)[f]);
        }
        return list;
    }

    // The save holds the house id and the count, then 8 ints an object (those with a record id).
    private static void saveIslandObjects(int[] data) {
        List<String[]> rows = World.rows("island objects");
        rows.clear();
        for (int i = 2; i + 8 <= data.length; i += 8) {
            if (data[i + 1] == 0) continue;
            String[] row = new String[8];
            for (int f = 0; f < 8; f++) row[f] = Integer.toString(data[i + f]);
            rows.add(row);
        }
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
