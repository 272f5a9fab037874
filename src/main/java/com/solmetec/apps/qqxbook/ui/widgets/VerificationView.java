/*
 * Provides a row of single-digit numeric input cells for a verification code. Children 0 to
 * codeLength-1 are EditTexts, and child codeLength is a transparent overlay that takes taps. Every
 * text change runs refreshCode, which joins the cells, reports the result to the listener, and
 * then either focuses the first empty cell or, once all cells are full, disables them and hides
 * the keyboard. The delete key is handled in onKey, which uses lastCellEmpty from
 * beforeTextChanged to decide whether deleteChar clears the previous cell. onLayout places the
 * cells with equal gaps, and onDraw draws an underline under each cell when a cell width is known.
 */
package com.solmetec.apps.qqxbook.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.R;

import java.lang.reflect.Field;

/**
 * 验证码输入view
 */
public class VerificationView extends ViewGroup implements TextWatcher, View.OnKeyListener {
    /**
     * Resources are already available here because the ViewGroup constructor has run. The
     * constructor overwrites the size and color defaults below from XML attributes.
     */
    private float density = getResources().getDisplayMetrics().density;//屏幕密度
    private float textSize = 18 * density;//验证码字体大小
    private int codeLength = 4;//验证码长度
    private int cellBackgroundRes = 0;//验证码背景
    private int cellBackgroundColor = Color.BLACK; //背景色
    private int textColor = Color.BLACK; //验证码字体颜色
    private int cursorRes = 0;//光标res
    private boolean autoFocus = true;//启动是否获取焦点
    /**
     * Written in beforeTextChanged and read in onKey to tell whether the last cell was already
     * empty before a delete.
     */
    private boolean lastCellEmpty = true;
    private int cellHeight = 0;//验证码验证码view的高度
    private int viewWidth = 0;//验证码view的宽度
    private OnInputListener listener = null;

    /**
     * Used only when not 1.0. cellWidth = viewWidth * widthRatio / codeLength. Example: 800 px at
     * 0.8 and 4 cells gives 160 px.
     */
    private float widthRatio;//每个格子的宽度比率（即：view宽度 * widthRatio / 格子数）
    private int lineColor;// 底部线颜色
    private final Paint linePaint = new Paint();
    private float lineWidth;// 线宽度
    private float cellWidth; // 自定义格子宽度
    /**
     * 0 leaves each EditText's default IME options unchanged.
     */
    private int imeOptions;

    public VerificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CodeEditText);
        textSize = ta.getDimension(R.styleable.CodeEditText_textSize, 18 * density);
        codeLength = ta.getInteger(R.styleable.CodeEditText_textLength, 4);
        cellBackgroundRes = ta.getResourceId(R.styleable.CodeEditText_cellBackgroundRes, 0);
        cellBackgroundColor = ta.getColor(R.styleable.CodeEditText_cellBackgroundColor, Color.BLACK);
        textColor = ta.getColor(R.styleable.CodeEditText_textColor, Color.BLACK);
        cursorRes = ta.getResourceId(R.styleable.CodeEditText_cursor, 0);
        autoFocus = ta.getBoolean(R.styleable.CodeEditText_autoFocus, true);
        // 0 means the cells take cellHeight as their width, making them square, and no underline
        // is drawn.
        cellWidth = ta.getDimension(R.styleable.CodeEditText_textWidth, 0f);
        widthRatio = ta.getFloat(R.styleable.CodeEditText_widthRatio, 1.0f);
        lineColor = ta.getColor(R.styleable.CodeEditText_lineColor, Color.BLACK);
        lineWidth = ta.getDimension(R.styleable.CodeEditText_lineWidth, 1);
        imeOptions = ta.getInt(R.styleable.CodeEditText_imeOptions, 0);
        ta.recycle();

        initCells(context);
    }

    /**
     * 初始化所有输入格子
     *
     * @param context
     */
    private void initCells(Context context) {
        setWillNotDraw(false); // call onDraw
        for (int i = 0; i < codeLength; i++) {
            EditText codeView = new EditText(context);
            codeView.setGravity(Gravity.CENTER);
            codeView.setIncludeFontPadding(false);// 去除字体离上下左右的边距
            // Color.BLACK serves as "not set", so a plain black cell background cannot be chosen
            // this way. A background resource, applied just below, overrides any color.
            if (cellBackgroundColor != Color.BLACK) {
                codeView.setBackground(new ColorDrawable(cellBackgroundColor));
            }
            codeView.setIncludeFontPadding(false);// 去除字体离上下左右的边距
            if (cellBackgroundRes != 0) {// 如果不为空，则为输入格子设置背景
                codeView.setBackgroundResource(cellBackgroundRes);
            }
            codeView.setEms(1);// 宽度为一个字符
            if (cursorRes != 0) { //设置光标
                try {
                    // Sets the cursor drawable through a hidden TextView field. Any failure is
                    // swallowed, and the cell keeps its default cursor.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(codeView, cursorRes); //通过反射注入属性值
                } catch (Throwable ignored) {
                }
            }

            codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeView.setTextColor(textColor);
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            codeView.addTextChangedListener(this);
            codeView.setOnKeyListener(this);
            // onKey reads this index to tell whether the key came from the last cell.
            codeView.setTag(i);//把角标注入tag中
            codeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});//设置输入最大长度为1
            if (imeOptions != 0) {
                codeView.setImeOptions(imeOptions); // 设置键盘
            }
            addView(codeView);
        }
        // 最后加一个透明的view来拦截事件
        View view = new View(context);
        // The overlay is added after the cells, so it sits above them and receives taps. Each tap
        // is redirected to the proper cell instead of the one tapped.
        view.setOnClickListener(this::onAreaClick);
        addView(view);
    }

    private void onAreaClick(View v) {
        focusNextCell();
    }

    /**
     * 聚焦下一个输入框
     */
    private void focusNextCell() {
        // The last input cell is at index codeLength-1. Index codeLength holds the overlay.
        EditText lastCell = (EditText) getChildAt(codeLength - 1);
        // When the last cell holds a digit, refreshCode has already disabled every cell. This path
        // re-enables only the last cell so it can be edited or cleared.
        if (!TextUtils.isEmpty(lastCell.getText())) {// 最后一个有数据。即已经输入完毕
            lastCell.setEnabled(true);
            showKeyboard(lastCell); //打开键盘
            lastCell.setCursorVisible(true);
        } else {//将要输入的格子
            refreshCode(); //刷新当前的输入框数据
        }
    }

    /**
     * 显示软键盘
     *
     * @param view
     */
    private void showKeyboard(EditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //记录删除前最后一个子view的情况
        lastCellEmpty = TextUtils.isEmpty(((EditText) getChildAt(codeLength - 1)).getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        synchronized (this) {
            refreshCode();// 刷新输入框
        }
    }

    /**
     * 隐藏所有软键盘
     */
    public void hideKeyboard() {
        // Loops over the input cells only and leaves the overlay out.
        for (int i = codeLength - 1; i >= 0; i--) {
            EditText et = (EditText) getChildAt(i);
            et.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * 根据输入框的输入数据，刷新状态
     */

    private void refreshCode() {
        // Each cell holds at most one character, so the length equals the number of filled cells.
        // Example: with 4 cells holding "1", "2", "" and "", the listener gets "12" with isFinish
        // false.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < codeLength; i++) {
            sb.append(((EditText) getChildAt(i)).getText().toString());
        }
        // 通知监听事件状态
        if (listener != null) {
            listener.onInputChanged(sb.toString(), sb.length() == codeLength);
        }
        // Enables cells in order and stops at the first empty one, which gets focus, the keyboard
        // and a visible cursor.
        for (int i = 0; i < codeLength; i++) {
            EditText et = (EditText) getChildAt(i);
            et.setEnabled(true);
            if (TextUtils.isEmpty(et.getText())) {
                showKeyboard(et);
                et.setCursorVisible(true);
                return;
            }
        }
        // 所有输入框都有值，则要取最后一个输入框
        EditText et = (EditText) getChildAt(codeLength - 1);
        if (!TextUtils.isEmpty(et.getText())) {
            for (int i = 0; i < codeLength; i++) {
                EditText editText = (EditText) getChildAt(i);
                editText.setEnabled(false);
            }

            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);


            et.setCursorVisible(false);
            et.clearFocus();
        }
    }

    /**
     * 点击删除键删除内容
     */
    private void deleteChar() {
        // Scans from the end and clears the last filled cell. Its setText fires afterTextChanged,
        // and refreshCode then moves focus to the now-empty cell. Does nothing when all cells are
        // empty.
        for (int i = codeLength - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() == 1) {
                editText.setText("");
                return;
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFocus) {
            // Focuses the first empty cell and shows the keyboard 200 ms after the view is
            // attached.
            postDelayed(this::refreshCode, 200);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 未设置格子宽度时不画底线
        if (cellWidth == 0) {
            return;
        }
        // 设置画笔
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        // Always cellWidth here, since a zero cellWidth returned above.
        int width = (int) (cellWidth != 0 ? cellWidth : cellHeight);
        // The gap between cells. Example: 800 px wide, 160 px cells and 4 cells give (800 - 640) /
        // 3 = 53 px.
        int space = (viewWidth - width * codeLength) / (codeLength - 1);
        // 显示底部线
        for (int i = 0; i < codeLength; i++) {
            int leftSpace = (width + space) * i;
            // Each line sits lineWidth above the bottom edge of the cell and spans the cell's
            // width.
            canvas.drawLine(leftSpace, cellHeight - lineWidth, leftSpace + width, cellHeight - lineWidth, linePaint);
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //删除键			/ boolean lastCellEmpty只能防止连续触发删除动作混乱数据
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
            Object tag = v.getTag();
            // If the last cell still had a digit, the key has just cleared it, so nothing more is
            // removed. If it was already empty, the previous filled cell is cleared instead.
            if (tag instanceof Integer && (int) tag == codeLength - 1) { //最后一位删除时的操作
                if (lastCellEmpty) {//刚用通过软键盘删除了一个数据
                    deleteChar();//清空上一个
                }
                lastCellEmpty = true;//记录最后一个view数据情况 能够在连续事件中做数据错乱的判断
            } else {
                deleteChar();
            }
        }
        // Returning false lets the EditText process the key as well.
        return false;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 记录view的宽度和高度，并测量子view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are stored whatever the measure mode, and they serve as the width and
        // cell height in layout and drawing.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        cellHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The overlay child is measured along with the cells.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (widthRatio != 1.0f) { // 如果限制了格子宽度的比例大小
            // Recomputed on each layout from the current viewWidth. Example: 800 px at ratio 0.8
            // with 4 cells gives 160 px.
            cellWidth = (viewWidth * widthRatio / codeLength);
        }
        int width = (int) (cellWidth != 0 ? cellWidth : cellHeight);
        int space = (viewWidth - width * codeLength) / (codeLength - 1);
        for (int index = 0; index < codeLength; index++) {
            EditText childAt = (EditText) getChildAt(index);
            // Every cell is given child 0's LayoutParams object, set to the common cell width and
            // height.
            ViewGroup.LayoutParams lp = getChildAt(0).getLayoutParams();
            lp.width = width;
            lp.height = cellHeight;
            getChildAt(index).setLayoutParams(lp);
            childAt.layout(
                    (width + space) * index,
                    0,
                    (width + space) * index + width,
                    cellHeight
            );
        }

        // 最后一个透明view
        getChildAt(codeLength).layout(
                0,
                0,
                viewWidth,
                cellHeight
        );
    }

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }

    public interface OnInputListener {// 监听验证码输入状态

        /**
         * isFinish is true only when every cell holds a character.
         */
        void onInputChanged(String s, boolean isFinish);

    }
}
