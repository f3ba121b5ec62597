// Stand-in: the native client's answers for the island's pet house (a pet put in or taken out,
// deposited to the pet storage or taken from it), from the sections [island pets], [pet storage]
// and [stored pets] of stubs/world.txt, and the start command's `stand X Z`, which
// takes the player to a spot of the island (the island has no walk of its own here).
package standin;

final class PetHouseAnswers {
    private PetHouseAnswers() {}

    static void install() {
        PhoneRun.commands.put("stand", rest -> {
            String[] word = rest.trim().split("\\s+");
            geometry.Vector3 at = app.player.PlayerActor.getInstance2().getPosition().clone();
            at.x = Float.parseFloat(word[0]);
            at.z = Float.parseFloat(word[1]);
            app.player.PlayerActor.getInstance2().setPosition(at);
        });
        // A house's pet changes (the house's object id, the island index of the pet going in, 0
        // none): the one going in is the house's (flags 2), the one it had goes back to the island
        // (flags 1); answered at once (the house's request state stays 0, done).
        NativeCalls.serve("NativeConnection.ShiftPetHouse", a -> {
            Listing.request("NativeConnection.ShiftPetHouse", a);
            for (String[] pet : World.rows("island pets")) {
                if (pet[0].equals(String.valueOf(a[1]))) pet[15] = "2";
                else if (pet[15].equals("2")) pet[15] = "1";
            }
            return null;
        });
        // The house's pet deposited (its island index, the storage's slot): it leaves the island
        // for the storage ([pet storage], its record kept in [stored pets]); the money bank pays
        // the fee. Answered at once.
        NativeCalls.serve("NativeConnection.IslandPetDeposit", a -> {
            Listing.request("NativeConnection.IslandPetDeposit", a);
            for (String[] pet : World.rows("island pets")) {
                if (pet[0].equals(String.valueOf(a[0]))) {
                    World.rows("island pets").remove(pet);
                    World.rows("pet storage").add(new String[] {pet[0], pet[2]});
                    World.rows("stored pets").add(pet);
                    World.set("island pet.money", String.valueOf(World.number("island pet.money", 0) - World.number("island pet.fee", 0)));
                    break;
                }
            }
            return null;
        });
        // A stored pet taken into the house (the house's object id, the pet's storage id): it leaves
        // the storage and is the house's pet (flags 2), the one that the status of id 0 reads.
        NativeCalls.serve("NativeConnection.PickUpStragePetToHut", a -> {
            Listing.request("NativeConnection.PickUpStragePetToHut", a);
            World.rows("pet storage").removeIf(r -> r[0].equals(String.valueOf(a[1])));
            for (String[] pet : World.rows("stored pets")) {
                if (pet[0].equals(String.valueOf(a[1]))) {
                    World.rows("stored pets").remove(pet);
                    pet[15] = "2";
                    World.rows("island pets").add(pet);
                    IslandPetAnswers.arrived[0] = pet;
                    break;
                }
            }
            return null;
        });
    }
}
