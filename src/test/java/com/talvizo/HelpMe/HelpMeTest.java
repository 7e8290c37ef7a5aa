/*
 * Tests HelpMe end to end by feeding text actions to a Server and checking what it prints. Lines
 * of the form [name] message are what a player or the console is told, cancelled means a handler
 * cancelled an event, and teleports print a line too. JUnit makes a new instance for each test, so
 * each test starts with a fresh server, plugin.yml loaded, ann as op at 0 64 0 and bob at 5 64 5.
 * The helpers build signs and buttons first, and each run call answers only what its own actions
 * printed. Permission results come from plugin.yml's defaults unless a perm action sets one for a
 * player.
 */
package com.talvizo.HelpMe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.block.Sign;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What HelpMe does, played on the stand-in server as players play them: it loads
 * HelpMe from plugin.yml; ann is an op, bob is not.
 */
class HelpMeTest {
    /**
     * The | marks split the four sign lines, so the header is [HelpMe] and the rest reads Lost, in
     * the, mine, which the plugin reports joined with spaces as Lost in the mine.
     */
    private static final String HELP_ME = "[HelpMe]|Lost|in the|mine";
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Server server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // load must come before any action, because it reads plugin.yml, which perform needs for
        // commands and permission defaults.
        server.load();
        // The words after join are the name, the block coordinates and an optional op, so only ann
        // passes op-only permission defaults.
        run("join ann 0 64 0 op", "join bob 5 64 5");
    }

    /** Plays the actions and answers what they printed, without colours. */
    private String run(String... actions) {
        // Drops what earlier calls printed, including the Enabling line from load in the first
        // call.
        output.reset();
        for (String action : actions) server.perform(action);
        // Only GOLD's code is removed, so a message in any other colour would keep its code and
        // fail the text comparisons.
        return output.toString(StandardCharsets.UTF_8).replace(ChatColor.GOLD.toString(), "");
    }

    /** Ann builds a sign at 1 64 0 on the stone at 0 64 0, and a button above it on the stone at 0 65 0. */
    private void helpMe(String text) {
        // A WALL_SIGN facing WEST at 1 64 0 hangs on 0 64 0, one step west, and the button at 1 65
        // 0 hangs on 0 65 0. The button comes after the sign text, so the HelpMe is completed when
        // the button is placed.
        run("place ann 0 64 0 STONE", "place ann 0 65 0 STONE", "place ann 1 64 0 WALL_SIGN WEST",
                "sign ann 1 64 0 " + text, "place ann 1 65 0 STONE_BUTTON WEST");
    }

    /** Ann builds a HelpMe at -1 64 3 on the stone at 0 64 3, and a plain sign on its other side, at 1 64 3. */
    private void helpMeBehindAPlainSign() {
        // The plain sign at 1 64 3 faces WEST and the HelpMe at -1 64 3 faces EAST, so both hang
        // on the one stone at 0 64 3.
        run("place ann 0 64 3 STONE", "place ann 0 65 3 STONE", "place ann 1 64 3 WALL_SIGN WEST",
                "place ann -1 64 3 WALL_SIGN EAST", "sign ann -1 64 3 " + HELP_ME, "place ann -1 65 3 STONE_BUTTON EAST");
    }

    @Test
    void enableDeclaresThePermissionDefaults() {
        helpMe(HELP_ME);
        // Bob's three actions show that plugin.yml lets non-ops use a HelpMe, but not destroy or
        // create one.
        String out = run("click bob 1 65 0", "break bob 1 64 0", "sign bob 1 64 0 [HelpMe]|x||");
        assertTrue(out.contains("[bob] [HelpMe] Getting help."), out);
        assertTrue(out.contains("[ann] [HelpMe] bob needs help"), out);
        // The call goes to ann but not to bob, the caller.
        assertFalse(out.contains("[bob] [HelpMe] bob needs help"), out);
        assertTrue(out.contains("[bob] [HelpMe] You do not have permission: helpme.destroy."), out);
        assertTrue(out.contains("[bob] [HelpMe] You do not have permission: helpme.create."), out);
    }

    @Test
    void helpmePrintsTheVersionFromPluginYml() {
        // Both senders get the same version line, read from plugin.yml.
        String out = run("cmd bob helpme", "cmd console helpme");
        assertTrue(out.contains("[bob] HelpMe 1.0 by Alice"), out);
        assertTrue(out.contains("[bob] /haccept: accepts help. Op only."), out);
        assertTrue(out.contains("[console] HelpMe 1.0 by Alice"), out);
    }

    @Test
    void createHelpMe() {
        // Here the sign's message asks for a button, and the HelpMe is created only when the
        // button is placed.
        String out = run("place ann 0 64 0 STONE", "place ann 1 64 0 WALL_SIGN WEST", "sign ann 1 64 0 " + HELP_ME,
                "place ann 1 65 0 STONE_BUTTON WEST");
        assertTrue(out.contains("[ann] [HelpMe] Now place a button above or below the sign."), out);
        assertTrue(out.contains("[ann] [HelpMe] Creating new HelpMe with text:\n[ann] Lost in the mine\n"), out);
        assertFalse(out.contains("cancelled"), out);
    }

    @Test
    void createRewritesTheHeaderAndTakesAButtonBelowOrASignAfterIt() {
        // A lowercase header with no button nearby still keeps the sign, and the plugin rewrites
        // the first line to [HelpMe].
        run("place ann 1 64 0 WALL_SIGN WEST", "sign ann 1 64 0 [helpme]|a|b|c");
        assertEquals("[HelpMe]", ((Sign) server.world.getBlockAt(1, 64, 0).getState()).getLine(0));
        // 1 63 0 is below the sign, so a button there also completes the HelpMe.
        String out = run("place ann 1 63 0 STONE_BUTTON WEST");
        assertTrue(out.contains("[ann] [HelpMe] Creating new HelpMe with text:\n[ann] a b c\n"), out);
        // The order is reversed at 3 64 0: the button goes in first, and the HelpMe is created
        // when the sign text is written.
        out = run("place ann 3 64 0 WALL_SIGN WEST", "place ann 3 65 0 STONE_BUTTON WEST", "sign ann 3 64 0 " + HELP_ME);
        assertTrue(out.contains("[ann] [HelpMe] Creating new HelpMe with text:\n[ann] Lost in the mine\n"), out);
    }

    @Test
    void createNeedsPermissionForTheSignAndTheButton() {
        run("place ann 1 64 0 WALL_SIGN WEST");
        String out = run("sign bob 1 64 0 " + HELP_ME);
        // The refusal is printed just before cancelled, so it comes from the sign change being
        // cancelled.
        assertTrue(out.contains("[bob] [HelpMe] You do not have permission: helpme.create.\ncancelled"), out);
        // The cancelled change never reaches the block, so its first line stays blank.
        assertEquals("", ((Sign) server.world.getBlockAt(1, 64, 0).getState()).getLine(0));
        run("sign ann 1 64 0 " + HELP_ME);
        for (String button : new String[] {"1 65 0", "1 63 0"}) {
            out = run("place bob " + button + " STONE_BUTTON WEST");
            assertTrue(out.contains("[bob] [HelpMe] You do not have permission: helpme.create.\ncancelled"), button + ": " + out);
        }
    }

    @Test
    void callForHelp() {
        helpMe(HELP_ME);
        String out = run("click bob 1 65 0");
        assertTrue(out.contains("[bob] [HelpMe] Getting help."), out);
        assertTrue(out.contains("[ann] [HelpMe] bob needs help in category: Lost in the mine. Type /haccept to help them."), out);
    }

    @Test
    void callIsRefusedWhileOneIsOpenOrWithoutPermissionAndAPlainSignDoesNothing() {
        // A sign without the header and with a button below it: bob's click prints nothing at all.
        run("place ann 3 64 0 WALL_SIGN WEST", "sign ann 3 64 0 Welcome|||", "place ann 3 63 0 STONE_BUTTON WEST");
        assertEquals("", run("click bob 3 63 0"));
        helpMe(HELP_ME);
        // An explicit false for bob overrides plugin.yml's default for helpme.use.
        run("place ann 1 63 0 STONE_BUTTON WEST", "perm bob helpme.use false");
        for (String button : new String[] {"1 65 0", "1 63 0"}) {
            assertTrue(run("click bob " + button).contains("[bob] [HelpMe] You do not have permission to get help."), button);
        }
        // Ann opens a call from the lower button, then bob's permission is set back, so both
        // buttons now refuse him because a call is open.
        assertTrue(run("click ann 1 63 0", "perm bob helpme.use true").contains("[ann] [HelpMe] Getting help."));
        for (String button : new String[] {"1 65 0", "1 63 0"}) {
            assertTrue(run("click bob " + button).contains("[bob] [HelpMe] Someone is already getting help. Please try again later."), button);
        }
    }

    @Test
    void callTimesOutAfter1800Ticks() {
        helpMe(HELP_ME);
        run("click bob 1 65 0");
        // The time-out is 1800 ticks: 1799 pass in silence, and the 1800th ends the call and tells
        // both the caller and the op.
        assertEquals("", run("tick 1799"));
        String out = run("tick 1");
        assertTrue(out.contains("[bob] [HelpMe] Nobody has responded to your call for help."), out);
        assertTrue(out.contains("[ann] [HelpMe] Nobody has chosen to help bob."), out);
        // Once a call has timed out, a new call is accepted.
        assertTrue(run("click bob 1 65 0").contains("[bob] [HelpMe] Getting help."));
    }

    @Test
    void hacceptTeleportsToTheCallerAndCancelsTheTimeOut() {
        helpMe(HELP_ME);
        run("click bob 1 65 0");
        // The 1000 ticks here plus 800 below make 1800 since bob's call, its full time-out, yet no
        // time-out message comes.
        String out = run("cmd ann haccept", "tick 1000");
        // Ann is moved to bob's join spot, 5 64 5.
        assertTrue(out.contains("[ann] [HelpMe] Accepting help. Teleporting...\nann teleported to 5 64 5\n"), out);
        assertTrue(out.contains("[bob] You are being helped by: ann"), out);
        out = run("click bob 1 65 0", "tick 800");
        assertFalse(out.contains("Nobody has responded"), out);
    }

    @Test
    void hacceptWithNoCallOrFromTheConsole() {
        assertTrue(run("cmd ann haccept").contains("[ann] [HelpMe] Nobody needs help."));
        assertTrue(run("cmd console haccept").contains("[console] This command can only be run in-game."));
    }

    @Test
    void callerQuittingCancelsTheCall() {
        helpMe(HELP_ME);
        // Another player joining and quitting leaves bob's call open, so ann's click is still
        // refused.
        run("click bob 1 65 0", "join carl 9 64 9", "quit carl");
        assertTrue(run("click ann 1 65 0").contains("Someone is already getting help."));
        // The call ends when bob quits, so haccept finds nobody.
        assertTrue(run("quit bob", "cmd ann haccept").contains("[ann] [HelpMe] Nobody needs help."));
        // 1800 ticks pass after bob's call while ann's new call is only 800 ticks old, so no
        // Nobody has message shows that bob's timer ended when he quit.
        String out = run("tick 1000", "click ann 1 65 0", "tick 800");
        assertFalse(out.contains("Nobody has"), out);
    }

    @Test
    void breakHelpMe() {
        helpMe(HELP_ME);
        String out = run("break ann 1 64 0");
        assertTrue(out.contains("[ann] [HelpMe] HelpMe destroyed."), out);
        assertFalse(out.contains("cancelled"), out);
    }

    @Test
    void breakingTheSignTheButtonOrWhatTheyHangOnNeedsPermission() {
        helpMe(HELP_ME);
        // Adds a second button below the sign, hanging on a stone at 0 63 0.
        run("place ann 0 63 0 STONE", "place ann 1 63 0 STONE_BUTTON WEST");
        helpMeBehindAPlainSign();
        // The spots are the sign, the upper button, the stones behind both, the lower button and
        // its stone, and the stone shared with the plain sign.
        for (String at : new String[] {"1 64 0", "1 65 0", "0 64 0", "0 65 0", "1 63 0", "0 63 0", "0 64 3"}) {
            String out = run("break bob " + at);
            assertTrue(out.contains("[bob] [HelpMe] You do not have permission: helpme.destroy.\ncancelled"), at + ": " + out);
        }
    }

    @Test
    void breakLeavesAPlainSignOrASignWithoutButtonAlone() {
        // The sign here says Welcome, and the sign at 3 64 0 has the header but no button, so
        // breaking any of them prints nothing, not even cancelled.
        helpMe("Welcome|||");
        run("place ann 3 64 0 WALL_SIGN WEST", "sign ann 3 64 0 " + HELP_ME);
        assertEquals("", run("break bob 1 65 0", "break bob 1 64 0", "break bob 3 64 0"));
    }

    @Test
    void pistonsAndExplosionsByAHelpMeAreCancelled() {
        helpMe(HELP_ME);
        // A piston at -1 64 0 facing EAST pushes into 0 64 0, the stone the sign hangs on.
        // Extending and a sticky retract are both cancelled.
        assertEquals("cancelled", run("piston -1 64 0 EAST extend").trim());
        assertEquals("cancelled", run("piston -1 64 0 EAST sticky").trim());
        // explode takes blocks three numbers at a time, here 9 9 9 and 0 64 0, and one protected
        // block cancels the whole explosion.
        assertEquals("cancelled", run("explode 9 9 9 0 64 0").trim());
        helpMeBehindAPlainSign();
        // Facing SOUTH from 0 64 2, the piston pushes 0 64 3, the stone behind the plain sign that
        // also holds the HelpMe.
        assertEquals("cancelled", run("piston 0 64 2 SOUTH extend").trim());
        assertEquals("cancelled", run("piston 0 64 2 SOUTH sticky").trim());
        assertEquals("cancelled", run("explode 2 64 3 0 64 0").trim());
    }

    @Test
    void pistonsAndExplosionsByTheButtonsBlockAreCancelledOthersAreNot() {
        helpMe(HELP_ME);
        // Facing EAST from -1 65 0, the piston pushes 0 65 0, the stone the button hangs on.
        assertEquals("cancelled", run("piston -1 65 0 EAST extend").trim());
        assertEquals("cancelled", run("explode 0 65 0").trim());
        // A plain retract and an explosion of only 9 9 9 both pass with no output.
        assertEquals("", run("piston -1 64 0 EAST retract", "explode 9 9 9"));
    }

    @Test
    void noBlockCanBePlacedAgainstAHelpMeSign() {
        helpMe(HELP_ME);
        run("place ann 3 64 0 WALL_SIGN WEST", "sign ann 3 64 0 Welcome|||");
        // Stone placed with face WEST at 2 64 0 is set against 1 64 0, the HelpMe sign, so it is
        // cancelled. At 4 64 0 it is set against the Welcome sign and allowed.
        assertEquals("cancelled", run("place ann 2 64 0 STONE WEST").trim());
        assertEquals("", run("place ann 4 64 0 STONE WEST"));
    }
}
