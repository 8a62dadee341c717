/*
 * Draws the keypad's keys over the standard KeyboardView rendering, with a custom background
 * drawable and label style for each key. onDraw reads the active keyboard from KeyboardUtil,
 * compares it with KeyboardUtil's numeric, abc and pinyin keyboards, and hands each key to the
 * matching drawKeyLayout method. That method picks a background by key code, and drawKeyLabel then
 * picks the text, colour and drawing helper. The static currentKeyboard written in onDraw is what
 * drawKeyLabel reads, so labels always follow the keyboard chosen for the current frame.
 */
package com.zalrilio.hotel.view.KeypadView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.utils.DensityUtils;

import java.util.List;

public class TaiUKeyboardView extends KeyboardView{

    /**
     * Static, so it is shared by every instance of this view. It is overwritten at the start of
     * each onDraw before any key is drawn.
     */
    private static Keyboard currentKeyboard = null;
    private Context context;

    public TaiUKeyboardView(Context context, AttributeSet attri) {
        super(context, attri);
        setContext(context);
    }

    public TaiUKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    private void setContext(Context context){
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The superclass draws first. Everything drawn below covers it for each key's rectangle.
        super.onDraw(canvas);
        List<Keyboard.Key> keys = null;
        // Read again on every frame, so after a keyboard switch in KeyboardUtil the next redraw
        // uses the new layout and labels.
        currentKeyboard = KeyboardUtil.getCurrentKeyboard();
        keys = currentKeyboard.getKeys();
        for (Keyboard.Key key : keys) {
            // The keyboard is matched by equals against KeyboardUtil's static instances. A
            // keyboard that matches none of the three keeps only the superclass rendering. The
            // numbers 11, 13 and 14 become keyboardType, which drawKeyLabel uses to choose label
            // colours.
            if(currentKeyboard.equals(KeyboardUtil.numKeyboard)){
                //纯数字
                drawKeyLayoutA(key, canvas, 11);
            } else if (currentKeyboard.equals(KeyboardUtil.abcKeyboard)){
                //abc键盘
                drawKeyLayoutB(key, canvas,13);
            } else if(currentKeyboard.equals(KeyboardUtil.pinyinKeyboard)) {
                //中文键盘
                drawKeyLayoutC(key, canvas,14);
            }
        }
    }

    /**
     * 纯数字
     * @param key
     * @param canvas
     * @param keyboardType
     */
    private void drawKeyLayoutA(Keyboard.Key key, Canvas canvas, int keyboardType) {
        // Background by key code. The delete key gets its own drawable and the code-201704 key
        // gets the ok drawable. The code-2017001 key gets only a background and never a label. Any
        // other code falls to the generic key drawable.
        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {// 删除
            //删除键的背景图
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_delete, canvas, key);
            //删除图片
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 201701) {//切换为数字
            drawKeyBackground(keyboardType,R.drawable.btn_keyboard_key_other, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 201702) {
            // When KeyboardUtil.specialKeysEnabled is false, the code-201702 key draws only the
            // blank background with no label, so it looks empty.
            if (KeyboardUtil.specialKeysEnabled){
                //如果此editText下存在智能搜索结果，则显示智能
                drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_other, canvas, key);
                drawKeyLabel(keyboardType, canvas, key);
            }else {
                //无智能搜索结果时只绘制背景，不显示文字
                drawKeyBackground(keyboardType, R.drawable.keyboard_btn_taiu_delete, canvas, key);
            }
        } else if (key.codes[0] == 201703) {
            //点击切换到指定的键盘界面  包括abc中文键盘
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_next, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 2017001) {
            //死空位
            drawKeyBackground(keyboardType,R.drawable.keyboard_btn_taiu_delete, canvas, key);
        } else if (key.codes[0] == 201704) {
            //确定
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_ok, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else {
            //其他按键
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_other, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        }
    }


    /**
     * abc键盘
     * @param key
     * @param canvas
     * @param keyboardType
     */
    private void drawKeyLayoutB(Keyboard.Key key, Canvas canvas, int keyboardType) {
        // Same branches and drawables as drawKeyLayoutA. Only the keyboardType passed on (13)
        // differs, and it changes the label colours in drawKeyLabel.
        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {// 删除
            //删除键的背景图
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_delete, canvas, key);
            //删除图片
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 201701) {//切换为数字
            drawKeyBackground(keyboardType,R.drawable.btn_keyboard_key_other, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 201702) {
            //如果此editText下存在智能搜索结果，则显示智能
            if (KeyboardUtil.specialKeysEnabled){
                drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_other, canvas, key);
                drawKeyLabel(keyboardType, canvas, key);
            }else {
                //无智能搜索结果时只绘制背景，不显示文字
                drawKeyBackground(keyboardType, R.drawable.keyboard_btn_taiu_delete, canvas, key);
            }
        } else if (key.codes[0] == 201703) {
            //点击切换到指定的键盘界面  包括abc中文键盘
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_next, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 2017001) {
            //死空位
            drawKeyBackground(keyboardType,R.drawable.keyboard_btn_taiu_delete, canvas, key);
        } else if (key.codes[0] == 201704) {
            //确定
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_ok, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else {
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_other, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        }
    }


    /**
     * 中文键盘
     * @param key
     * @param canvas
     * @param keyboardType
     */
    private void drawKeyLayoutC(Keyboard.Key key, Canvas canvas, int keyboardType) {
        // Same branching again, with keyboardType 14. The pinyin branch of drawKeyLabel treats
        // codes 201701 and 201702 together and also handles code 201705.
        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {// 删除
            //删除键的背景图
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_delete, canvas, key);
            //删除图片
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 201701) {//切换为数字
            drawKeyBackground(keyboardType,R.drawable.btn_keyboard_key_other, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 201702) {
            //如果此editText下存在智能搜索结果，则显示智能
            if (KeyboardUtil.specialKeysEnabled){
                drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_other, canvas, key);
                drawKeyLabel(keyboardType, canvas, key);
            }else {
                //无智能搜索结果时只绘制背景，不显示文字
                drawKeyBackground(keyboardType, R.drawable.keyboard_btn_taiu_delete, canvas, key);
            }
        } else if (key.codes[0] == 201703) {
            //点击切换到指定的键盘界面  包括abc中文键盘
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_next, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else if (key.codes[0] == 2017001) {
            //死空位
            drawKeyBackground(keyboardType,R.drawable.keyboard_btn_taiu_delete, canvas, key);
        } else if (key.codes[0] == 201704) {
            //确定
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_ok, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        } else {
            drawKeyBackground(keyboardType, R.drawable.btn_keyboard_key_other, canvas, key);
            drawKeyLabel(keyboardType, canvas, key);
        }
    }


    /**
     * 绘制背景
     * @param keyboardType
     * @param id
     * @param canvas
     * @param key
     */
    private void drawKeyBackground(int keyboardType, int id, Canvas canvas, Keyboard.Key key) {
        // A fresh Drawable is loaded from resources for every key on every frame, so state and
        // bounds set here do not carry over between keys.
        Drawable npd = context.getResources().getDrawable(id);

        int[] drawableState = key.getCurrentDrawableState();
        // Keys whose first code is 0 keep the drawable's default state, so they show no pressed or
        // checked state.
        if (key.codes[0] != 0) {
            npd.setState(drawableState);
        }
        // The bounds are the key's own rectangle in view coordinates, which stretches the drawable
        // to fill the whole key.
        npd.setBounds(key.x,key.y,key.x + key.width,key.y + key.height);
        npd.draw(canvas);
    }

    /**
     * 小键盘的按钮上的文字显示
     * @param keyboardType
     * @param canvas
     * @param key
     */
    private void drawKeyLabel(int keyboardType, Canvas canvas, Keyboard.Key key) {
        //获取即将点击的id  如果keyboardutil这里有 targetid  就不需要在这里取得focuse 状态
        String showOk = "确定";
        // The text for the confirm key depends on the field. KeyboardUtil's target id wins over
        // FocusTracker's focused id, and -1 in either means no id. For example, a target id of
        // login_pswd gives "登录" whatever FocusTracker holds. With neither id set, the text stays
        // "确定".
        if (KeyboardUtil.getTargetId() != -1){
            switch (KeyboardUtil.getTargetId()) {
                case R.id.et_search_food:
                    showOk = "关闭";
                    break;
                case R.id.login_pswd://登陆页面点击密码输入框左下角按钮显示为登录
                    showOk = "登录";
                    break;
                case R.id.update_new_pswd2:
                    showOk = "修改";
                    break;
                case R.id.ed_child_title:
                    showOk = "关闭";
                    break;
                default:
                    showOk = "确定";
                    break;
            }
        } else if (FocusTracker.getFocusedId() != -1){
            // Used only when KeyboardUtil has no target id. It maps the same four field ids to the
            // same texts as the switch above.
            switch (FocusTracker.getFocusedId()) {
                case R.id.et_search_food:
                    showOk = "关闭";
                    break;
                case R.id.login_pswd://登陆页面点击密码输入框左下角按钮显示为登录
                    showOk = "登录";
                    break;
                case R.id.update_new_pswd2:
                    showOk = "修改";
                    break;
                case R.id.ed_child_title:
                    showOk = "关闭";
                    break;
                default:
                    showOk = "确定";
                    break;
            }
        }else {
            showOk = "确定";
        }

        // Label style depends on the active keyboard and the key code. Wrapped text stacks the
        // characters, label text draws key.label, and centered text draws a given string on one
        // line.
        if (currentKeyboard.equals(KeyboardUtil.numKeyboard)) {
            if (key.codes[0] == 201701) {
                // On the numeric keyboard, keyboardType is always 11, so this test is false. "数字"
                // is drawn blue here and "智能" below is drawn grey. On the abc keyboard,
                // keyboardType is 13, which reverses this: "数字" is grey and "智能" is blue.
                if (keyboardType == 13) {
                    //灰字
                    drawWrappedText("数字", context.getResources().getColor(R.color.color_434343), canvas, key);
                } else {
                    //蓝字
                    drawWrappedText("数字", context.getResources().getColor(R.color.color_00b7ee), canvas, key);
                }
            } else if (key.codes[0] == 201702) {
                if (KeyboardUtil.specialKeysEnabled){
                    //如果此editText下存在智能搜索结果，则显示智能
                    if (keyboardType == 13) {
                        //蓝字
                        drawWrappedText("智能", context.getResources().getColor(R.color.color_00b7ee), canvas, key);
                    } else {
                        //灰字
                        drawWrappedText("智能", context.getResources().getColor(R.color.color_434343), canvas, key);
                    }
                } else {
                    //为"" 字体是灰色,(即没有显示)背景无变化
                    drawWrappedText("", context.getResources().getColor(R.color.color_434343), canvas, key);
                }
            } else if (key.codes[0] == 201703) {//切换到字母确定键
                //白色 字体
                drawLabelText(context.getResources().getColor(R.color.white), canvas, key, 15);
            } else if (key.codes[0] == 201704) {
                // The confirm key shows the showOk text chosen above, for example "修改" when the
                // target field is update_new_pswd2.
                drawWrappedText(showOk, context.getResources().getColor(R.color.white), canvas, key);
            } else {
                //按键的数字 灰字
                drawLabelText(context.getResources().getColor(R.color.color_434343), canvas, key, 18);
            }
        } else if (currentKeyboard.equals(KeyboardUtil.abcKeyboard)) {
            //根据焦点搜索栏设置改变底部键盘中的确定文字
            if (key.codes[0] == 201701) {
                if (keyboardType == 13) {
                    //灰字
                    drawWrappedText("数字", context.getResources().getColor(R.color.color_434343), canvas, key);
                } else {
                    //蓝色 字体
                    drawWrappedText("数字", context.getResources().getColor(R.color.color_00b7ee), canvas, key);
                }
            } else if (key.codes[0] == 201702) {//smart
                if (keyboardType == 13) {
                    //蓝字
                    drawWrappedText("智能", context.getResources().getColor(R.color.color_00b7ee), canvas, key);
                } else {
                    //灰字
                    drawWrappedText("智能", context.getResources().getColor(R.color.color_434343), canvas, key);
                }
            } else if (key.codes[0] == 201703) {//切换到数字键
                //白色 字体
                drawLabelText(context.getResources().getColor(R.color.white), canvas, key, 15);
            } else if (key.codes[0] == 201704) {//确定
                drawWrappedText(showOk, context.getResources().getColor(R.color.white), canvas, key);
            } else {
                //按键的字母 灰字
                drawLabelText(context.getResources().getColor(R.color.color_434343), canvas, key, 18);
            }
        } else if (currentKeyboard.equals(KeyboardUtil.pinyinKeyboard)) {
            //输入框下方继续输入键
            if (key.codes[0] == 201701 || key.codes[0] == 201702) {//智能 //数字
                // drawKeyLayoutC always passes 14, so both keys take the blue branch on the pinyin
                // keyboard. Their text comes from key.label, not from a fixed string.
                if (keyboardType == 14) {
                    //蓝字
                    drawLabelText(context.getResources().getColor(R.color.color_00b7ee), canvas, key, 18);
                } else {
                    //灰字
                    drawLabelText(context.getResources().getColor(R.color.color_434343), canvas, key, 18);
                }
            } else if (key.codes[0] == 201704) {//拼音确定
                //白色 字体
                drawCenteredText(showOk, context.getResources().getColor(R.color.white), canvas, key, 18);
            } else if (key.codes[0] == 201705) {//右上角那个关闭按键
                //蓝字
                drawLabelText(context.getResources().getColor(R.color.color_00b7ee), canvas, key, 18);
            } else {
                //按键的数字 灰字
                drawLabelText(context.getResources().getColor(R.color.color_434343), canvas, key, 18);
            }
        }
    }

    /**
     * 按钮上字体的对齐 一个View内的 居中对齐方式
     * @param text
     * @param color
     * @param canvas
     * @param key
     * @param textSize
     */
    private void drawCenteredText(String text, int color, Canvas canvas, Keyboard.Key key, float textSize) {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.textSizeToPx(context, textSize));
        paint.setAntiAlias(true);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        // The text is centred horizontally by Align.CENTER at the key's middle x. The baseline
        // sits half the glyph bounds' height below the key's middle y, which roughly centres the
        // text vertically. For example, y=100, height=80 and bounds height 30 put the baseline at
        // 100+40+15=155. The divisions are integer divisions.
        paint.getTextBounds(text, 0, text.length(), bounds);
        //此处为将文字绘制到一个View的居中对齐
        canvas.drawText(text, key.x + key.width / 2, key.y + key.height / 2 + bounds.height() / 2, paint);
    }

    /**
     * 小键盘按钮上的文字
     * @param color
     * @param canvas
     * @param key
     * @param textSize
     */
    private void drawLabelText(int color, Canvas canvas, Keyboard.Key key, float textSize) {
        // Keys without a text label draw nothing here. A delete key that has only an icon and no
        // label therefore shows just its background.
        if (key.label == null) {
            return;
        }
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.textSizeToPx(context, textSize));
        paint.setAntiAlias(true);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
        //此处为将文字绘制到一个View的居中对齐
        canvas.drawText(key.label.toString(), key.x + key.width / 2, key.y + key.height / 2 + bounds.height() / 2, paint);

    }

    /**
     * 按钮上字体的对齐  居中显示
     * @param text
     * @param color
     * @param canvas
     * @param key
     */
    private void drawWrappedText(String text, int color, Canvas canvas, Keyboard.Key key)
    {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.textSizeToPx(context,20f));
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);

        // The layout width is 1 pixel, so every character wraps onto its own line and a
        // two-character text such as "数字" is drawn as a vertical stack. The text size is fixed at
        // 20 before conversion, whatever the key size.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, 1, Layout.Alignment.ALIGN_CENTER,
                1.0F, 0.0F, true);
        canvas.save();
        // Moves the origin to the key's horizontal centre, 20dp above its vertical centre, so the
        // stacked lines start above the middle and run down across it.
        canvas.translate(key.x + key.width/ 2, key.y + key.height / 2 - DensityUtils.dpToPx(context,20f)); //position on the screen

        staticLayout.draw(canvas);
        // Restoring the canvas undoes the translate, so later keys are drawn in view coordinates
        // again.
        canvas.restore();
    }
}
