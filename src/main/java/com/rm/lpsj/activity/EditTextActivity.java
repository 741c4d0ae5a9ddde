/*
 * Shows a single text field, prefilled with an old value, and hands the trimmed entry back to its
 * caller. The starting intent supplies the title, the old value and a mode flag. The flag chooses
 * between nickname and sharer-number hints, and in sharer-number mode the entry is checked as a
 * phone number. On save, a non-empty value is returned with RESULT_OK in an extra whose key is the
 * title text, so the caller must read it using that same title.
 */
package com.rm.lpsj.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.StringFormatCheckUtils;
import com.dradabex.baselibrary.control.ToastUtils;

public class EditTextActivity extends BaseLpActivity implements View.OnClickListener{
    public static final String HEAD_TITLE="HEAD_TITLE";
    public static final String OLD_VALUE="OLD_VALUE";
    /**
     * This is the key of the mode extra, not its value: the key is the string "0". The values this
     * screen checks for are "0" (nickname) and "1" (sharer number).
     */
    public static final String FLAG="0";
    private String title;
    private String oldValue;
    private String flag;
    public static final int REQUEST_CODE_USER_NAME = 1001;
    public static final int REQUEST_CODE_SHARE_NAME = 1002;
    private TextView tvSave;
    private TextView tvTip;
    private EditText etValue;

    /**
     * Only the title and old value are put on the intent, so the flag is null when the screen is
     * started this way. iniView then matches neither mode and leaves the tip and hint as the
     * layout defines them.
     */
    public static void actionStart(Context context,String headTitle,String oldValue) {
        Intent starter = new Intent(context, EditTextActivity.class);
        starter.putExtra(HEAD_TITLE,headTitle);
        starter.putExtra(OLD_VALUE,oldValue);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        title=intent.getStringExtra(HEAD_TITLE);
        oldValue=intent.getStringExtra(OLD_VALUE);
        flag=intent.getStringExtra(FLAG);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_text;
    }

    @Override
    public void iniView() {
        generalHead.setTitle(title);
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSave=(TextView)findViewById(R.id.tvSave);
        tvTip=(TextView)findViewById(R.id.tvTip);
        etValue=(EditText)findViewById(R.id.etValue);
        // "0": nickname input, "1": sharer phone number input
        if("0".equals(flag)){
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(title);
            etValue.setHint("输入昵称");
        }else if("1".equals(flag)){
            tvTip.setVisibility(View.GONE);
            etValue.setHint("分享人号码");
        }

        etValue.setText(oldValue);
    }

    @Override
    public void iniListener() {
        tvSave.setOnClickListener(this);
        }

    @Override
    public void iniData() {

    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tvSave){
            String value=etValue.getText().toString().trim();
            // Blank or whitespace-only input shows a toast that asks for the title and keeps the
            // screen open.
            if(TextUtils.isEmpty(value)){
                ToastUtils.toast(this,"请输入"+title);
                return;
            }
            // The phone format check runs only in sharer-number mode. If it fails, the method
            // returns without setting a result and the screen stays open.
            if("1".equals(flag)){
                if(!StringFormatCheckUtils.checkPhoneNumber(this,value)){
                    return;
                }
            }
            // The intent that started this screen is reused as the result, so its original extras
            // go back too, plus the new value keyed by the title. For example, a title of
            // "Nickname" gives a result extra named Nickname that holds the entered text.
            Intent intent=getIntent();
            intent.putExtra(title,value);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

}
