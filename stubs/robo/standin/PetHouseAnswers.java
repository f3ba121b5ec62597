// Stand-in: the native client's answers for the island's pet house (a pet put in or taken out),
// from the section [island pets] of stubs/world.txt, and the start command's `stand X Z`, which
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
    }
}
