/*
 * Runs a four-second chart frame by frame after storing two marks, and checks the title, the gauge
 * and the title's position in each frame, then the end state. In the title, the question number
 * changes partway through the run and the clock shows whole seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A chart run driven frame by frame: the title, the needle and the end. */
public class ChartRulesTest
{
    @Test
    public void theTitleCountsQuestionsAndTheNeedleFollowsTheAnswer() throws Exception {
        GameController game = Phone.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A count of 2, then the marks 1 and 2, in the form loadMarks reads.
        out.writeInt(2);
        out.writeInt(1);
        out.writeInt(2);
        Screen.saveRecord("marks", bytes);
        GameController.endLevelNo = 4;
        ChartScreen chart = new ChartScreen(Screen.getMidlet(), 0, 4);
        chart.init();
        List<Object> titles = new ArrayList<Object>();
        // State 0 while the run is going; the loop stops when it changes.
        while (chart.state == 0) {
            // The title is taken before update, and only new titles are added, so the list keeps
            // each title once, in order.
            Object title = Phone.get(chart, "title");
            chart.update(30);
            if (!titles.contains(title)) {
                titles.add(title);
            }
            int gauge = (Integer)Phone.get(chart, "gaugeValue");
            // For the first four seconds, the gauge stays in 75 to 95 while choose is true and in
            // 5 to 25 otherwise.
            if ((Integer)Phone.get(chart, "elapsedTime") < 4) {
                if ((Boolean)Phone.get(chart, "choose")) {
                    assertTrue(gauge + "", gauge >= 75 && gauge <= 95);
                } else {
                    assertTrue(gauge + "", gauge >= 5 && gauge <= 25);
                }
                // a title that fits the 118 pixels is centred in them
                assertEquals(59 - game.font.textWidth((String)title) / 2, (Integer)Phone.get(chart, "scrollTitle") >> 10);
            }
        }
        // One title per second, with the question number changing at two seconds.
        assertEquals(Arrays.asList("Q1 00:00", "Q1 00:01", "Q2 00:02", "Q2 00:03"), titles);
        assertEquals("Q2 00:04", Phone.get(chart, "title"));
        assertEquals(1, chart.state);
        // The gauge is back at 0 once the run ends in state 1.
        assertEquals(0, Phone.get(chart, "gaugeValue"));
    }
}
