/*
 * Checks two custom widgets with no activity, using the Robolectric application context.
 * VerificationView is built from attribute sets, to see its cells fill one by one, report through
 * its listener and clear from the end on delete. measured inflates an item layout and measures it
 * at a given width to check the aspect ratio of its cover view.
 */
package com.solmetec.apps.qqxbook.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import com.solmetec.apps.qqxbook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void deleteKey(EditText cell) {
        // Only the key release is sent; the expectations below rely on the view acting on
        // ACTION_UP.
        cell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Test
    public void verificationViewTakesTheCodeCellByCellAndDeletesFromTheEnd() {
        // textLength 4 yields five children: four cells plus a fifth view at index 4 that reopens
        // the last cell when tapped.
        VerificationView view = new VerificationView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.textLength, "4").build());
        List<String> reports = new ArrayList<>();
        // Each report is the code so far, with ! added when the listener is told the code is
        // complete.
        view.setListener((s, isFinish) -> reports.add(s + (isFinish ? "!" : "")));
        assertEquals(5, view.getChildCount());
        EditText[] cells = new EditText[4];
        for (int i = 0; i < 4; i++) {
            cells[i] = (EditText) view.getChildAt(i);
            cells[i].setText(String.valueOf(i + 1));
        }
        assertEquals(Arrays.asList("1", "12", "123", "1234!"), reports);
        // Completing the code disables the last cell.
        assertFalse(cells[3].isEnabled());

        // A tap on the area reopens the last cell; the cell's own deletion clears its digit, so
        // the key release after it clears nothing more.
        view.getChildAt(4).performClick();
        assertTrue(cells[3].isEnabled());
        cells[3].setText("");
        deleteKey(cells[3]);
        deleteKey(cells[3]);
        deleteKey(cells[2]);
        // Four actions give three reports: clearing the last cell gives 123, the second release on
        // that now empty cell clears the third digit giving 12, and the release on cell 2 gives 1.
        assertEquals(Arrays.asList("1", "12", "123", "1234!", "123", "12", "1"), reports);

        VerificationView six = new VerificationView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textLength, "6").addAttribute(R.attr.textColor, "#ff0000ff").build());
        assertEquals(7, six.getChildCount());
        // The textColor attribute is applied to the cells; index 5 is the sixth and last cell.
        assertEquals(0xff0000ff, ((EditText) six.getChildAt(5)).getCurrentTextColor());
    }

    private View measured(int layout, int id, int width) {
        // Inflating with a null parent drops the root's layout_ attributes, so only the measure
        // specs below decide its size.
        View item = LayoutInflater.from(app).inflate(layout, null);
        // Width is forced exactly and height may reach at most 1000, so each cover takes its
        // height from its own width rule.
        item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        return item.findViewById(id);
    }

    @Test
    public void gridCoversAreSquareAndFiveToThree() {
        View square = measured(R.layout.album_item, R.id.album_cover, 200);
        assertEquals(200, square.getMeasuredWidth());
        // The album cover is square: 200 wide gives 200 high.
        assertEquals(200, square.getMeasuredHeight());

        View video = measured(R.layout.video_item, R.id.video_cover, 300);
        assertEquals(300, video.getMeasuredWidth());
        // The video cover keeps 5:3, so 300 wide gives 300 * 3 / 5 = 180 high.
        assertEquals(180, video.getMeasuredHeight());
        // Measured the other way, with an exact height of 180 and a free width, it must give 180 *
        // 5 / 3 = 300 wide, so the ratio holds from either side.
        video.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(180, MeasureSpec.EXACTLY));
        assertEquals(300, video.getMeasuredWidth());
        assertEquals(180, video.getMeasuredHeight());
    }
}
