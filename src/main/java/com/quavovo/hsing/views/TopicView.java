/*
 * Provides one topic entry: an inflated layout with a tag label and an edit field. Focus changes,
 * text changes and a backspace on an already-empty field are forwarded to a single optional
 * Callback, and each forward checks it for null first. An InputFilter rejects some input outright
 * and caps the length at 40 or 10 chars depending on UrlConfig.isNotHsing(). getTopic and setTopic
 * both trim surrounding whitespace.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicView extends LinearLayout{

    private TextView tagView;
    private EditText editText;
    /**
     * Used with find(), so a single matching char anywhere in the inserted text rejects the whole
     * insertion, not just that char.
     */
    private final Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    private Callback callback;
    /**
     * Holds whether the field was empty at backspace key-down, so key-up can tell a delete on an
     * already-empty field from one that erased the last char. Example: with text "a", key-down
     * stores false, so key-up sees an empty field but raises no callback.
     */
    private boolean wasEmpty;

    public interface Callback {
        void onTopicChanged();
        void onBackspaceOnEmpty(TopicView topic);
        void onFocusChanged(TopicView topic, boolean hasFocus);
    }

    public TopicView(Context context) {
        this(context, null);
    }

    public TopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must run before any other method, since every public method dereferences tagView or
     * editText. The layout is attached directly to this LinearLayout.
     */
    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_topic_view, this, true);
        tagView = (TextView) findViewById(R.id.tag);
        editText = (EditText) findViewById(R.id.edit);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    editText.setCursorVisible(true);
                } else {
                    editText.setCursorVisible(false);
                }
                // Raised for both gaining and losing focus, after the cursor visibility is
                // updated.
                if (callback != null)
                    callback.onFocusChanged(TopicView.this, focus);
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                //触发自动埋点点击事件
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        wasEmpty = TextUtils.isEmpty(editText.getText());
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (wasEmpty && TextUtils.isEmpty(editText.getText())) {
                            if (callback != null) callback.onBackspaceOnEmpty(TopicView.this);
                            // The key-up is consumed only in the empty case. Every other key event
                            // returns false, so the EditText still handles it normally.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including setText from setTopic. The callback gets no
                // text and must read getTopic itself.
                if (callback != null)
                    callback.onTopicChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Rejections are checked first, in order: punctuation, a lone newline, a lone space (only
        // when isNotHsing() is false), then emoji. Any of them drops the whole insertion before
        // the length cap applies.
        InputFilter emojiFilter = new InputFilter(){

            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emojiPattern.matcher(source);
                int max =UrlConfig.isNotHsing()?40:10; // 填写过滤最大字符数
                // This pattern is compiled on each call. Any listed char anywhere in the source
                // drops all of it; for example, pasting "ab,c" inserts nothing.
                if (Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]").matcher(source.toString()).find()) {
                    return "";
                }
                // Only a source that is exactly one newline is rejected; a newline inside longer
                // text passes this check.
                if (source.toString().contentEquals("\n")) {
                    return "";
                }
                if (!UrlConfig.isNotHsing()) {
                    if (source.toString().equals(" ")) return "";
                }
                if (emojiMatcher.find()) {
                    return "";
                }
                // 1. 先计算本次输入的字符长度 + 输入之前已经存在的字符串长度
                // 2. 用最大字符长度限制（max）减去 上面算的和, 得到本次可以拷贝的字符长度 i
                // 3. 如果 i 小于或等于0（上面算的和超出了max），全部抛弃
                // 4. 如果 i 大于 原始新增字符串长度，返回null表示接受全部输入
                // 5. 如果0<i<新增字符串长度，那么只能接受一部分，返回 source.subsequence(start, i + start)
                int i = max - (dest.length() - (dend - dstart));
                // Worked example: max 10, dest holding 8 chars and nothing selected gives i = 2,
                // so pasting "xyz" keeps "xy". Replacing a 3-char selection frees those chars: i =
                // 10 - (8 - 3) = 5. i counts UTF-16 chars, not code points.
                if (i <= 0) {
                    return "";
                }else if (i >= end - start) {
                    return null;//返回null表示接收输入的字符
                }else {
                    if (Character.isHighSurrogate(source.charAt(i + start - 1))) { //计算结果，有可能从UTF16的高低位中间截断，所以基于结果再做检查。
                        if (i == 1) {//无可用字符，只留下高位。
                            return "";
                        } else {
                            i--; //退让一位。
                        }
                    }

                    return source.subSequence(start, i + start);//截取最大可接收字符串
                }
            }
        };
        // setFilters replaces any filters set from the layout XML, so this filter is the only
        // input limit on the field.
        editText.setFilters(new InputFilter[] { emojiFilter });
    }

    public EditText getEdit() {
        return editText;
    }

    public String getTopic() {
        return editText.getText().toString().trim();
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setEditable(boolean enabled) {
        tagView.setEnabled(enabled);
        editText.setEnabled(enabled);
        if(enabled){
            editText.setTextColor(HSingApplication.getResColor(R.color.color_67a0e2));
        }else{
            editText.setTextColor(HSingApplication.getResColor(R.color.gray));
        }
    }

    /**
     * A null topic leaves the text unchanged. setText runs through the filter above, so a long or
     * rejected topic is cut or dropped; onTopicChanged fires, and the cursor is placed at the end.
     */
    public void setTopic(String topic) {
        if (topic != null){
            editText.setText(topic.trim());
            editText.setSelection(editText.getText().toString().length());
        }

    }
}
