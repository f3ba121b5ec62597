/*
 * Checks the shared PromptRegistry: prompts raised with increment or show are listed by
 * getActivePrompts until they are decremented, and reset empties it. The registry comes from
 * getInstance, so each test starts from reset and no counts carry over between tests.
 */
package app.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class PromptRegistryTest {
    private final PromptRegistry registry = PromptRegistry.getInstance();

    @Before
    public void noPrompts() {
        registry.reset();
    }

    @Test
    public void listsThePendingPromptsInOrderUntilEachIsTaken() {
        PromptRegistry.Prompt.END_GAME_DIALOG.increment();
        PromptRegistry.Prompt.READ_SHORTCUT_DIALOG.show();
        // READ_SHORTCUT_DIALOG was raised after END_GAME_DIALOG yet is expected first, so the
        // listed order does not follow the order of the calls.
        assertEquals(Arrays.asList(PromptRegistry.Prompt.READ_SHORTCUT_DIALOG, PromptRegistry.Prompt.END_GAME_DIALOG),
                registry.getActivePrompts());
        PromptRegistry.Prompt.READ_SHORTCUT_DIALOG.decrement();
        assertEquals(Arrays.asList(PromptRegistry.Prompt.END_GAME_DIALOG), registry.getActivePrompts());
        PromptRegistry.Prompt.END_GAME_DIALOG.decrement();
        // With every prompt taken, the result is null rather than an empty list.
        assertNull(registry.getActivePrompts());
    }

    @Test
    public void resetClearsEveryPrompt() {
        PromptRegistry.Prompt.END_GAME.increment();
        PromptRegistry.Prompt.END_GAME.increment();
        // Two increments on one prompt are still cleared by a single reset.
        registry.reset();
        assertNull(registry.getActivePrompts());
        PromptRegistry.Prompt.NOT_USE_MONEY_BANK.increment();
        assertEquals(Arrays.asList(PromptRegistry.Prompt.NOT_USE_MONEY_BANK), registry.getActivePrompts());
    }
}
