/*
 * Plays a whole run through the keys: it stores the marks 1 and 2, starts the chart, waits for the
 * end, opens the results, then checks that closing them replays the run and that the soft key or
 * hiding the canvas goes back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartTest
{
    @Test
    public void aRunJudgesTheMarksShowsTheResultsAndReplays() throws Exception {
        GameController game = Phone.start();
        // Goes into the mark menu twice, typing 1 and then 2, and confirming each with fire.
        Phone.press(Phone.DOWN, Phone.FIRE, '1', Phone.FIRE, Phone.FIRE, '2', Phone.FIRE);
        GameController.endLevelNo = 4;
        Phone.press(Phone.UP, Phone.FIRE);
        final ChartScreen chart = (ChartScreen)Phone.get(game, "chart");
        Phone.waitUntil(() -> chart.state == 1);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(game.dialogOpen);
        // One line per question, each judged Good or Bad.
        assertTrue(Phone.lines(game), Phone.lines(game).matches("Question 1: (Good|Bad)\\|Question 2: (Good|Bad)"));
        // closing the results replays the run; the soft key leaves it for the menu
        Phone.press(Phone.SOFT_RIGHT);
        // Closing the results both shows the chart again and leaves it in state 2.
        assertEquals(2, chart.state);
        assertEquals(true, Phone.get(game, "chartShown"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(false, Phone.get(game, "chartShown"));
        // hiding the canvas leaves the chart too
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.get(game, "chartShown"));
        Phone.screen().hideNotify();
        assertEquals(false, Phone.get(game, "chartShown"));
    }
}
