// Stand-in: installs, on the first native call, the answers that the stand-ins of stubs/robo give
// for the native client's methods (NativeCalls.serve), one installer a part of the game.
package standin;

final class Answers {
    private Answers() {}

    static void install() {
        ResourceAnswers.install();
        ConnectionAnswers.install();
        MenuAnswers.install();
        SideAnswers.install();
        WebPages.install();
        FieldAnswers.install();
        SocialAnswers.install();
        ItemAnswers.install();
        ProductionAnswers.install();
        RelicAnswers.install();
        RankingAnswers.install();
        FishingAnswers.install();
        FurnitureAnswers.install();
        IslandPetAnswers.install();
        IslandAnswers.install();
        StallAnswers.install();
        PetHouseAnswers.install();
        ScriptAnswers.install();
    }
}
