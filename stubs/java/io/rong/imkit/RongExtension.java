/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the input extension under a conversation,
 * in plain Android views. A bar holds the voice/keyboard toggle, the text input (or the
 * hold-to-talk button), the plug-in toggle and the send button; below it a board shows the
 * plug-ins of the registered extension modules. What the user does goes to the screen's
 * IExtensionClickListener; a plug-in click goes to the plug-in.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongExtension extends LinearLayout {

    private static final int PLUGINS_PER_ROW = 4;

    private final List<IPluginModule> pluginModules = new ArrayList<>();
    private final Map<Integer, IPluginModule> pendingResults = new HashMap<>();

    private EditText inputEditText;
    private Button voiceToggle;
    private Button voiceInputButton;
    private Button pluginToggle;
    private Button sendButton;
    private LinearLayout pluginBoard;

    private IExtensionClickListener extensionClickListener;
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        super(context);
        build(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(6);
        bar.setPadding(pad, pad, pad, pad);

        voiceToggle = new Button(context);
        voiceToggle.setText("语音");
        bar.addView(voiceToggle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inputEditText = new EditText(context);
        inputEditText.setMaxLines(4);
        bar.addView(inputEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        voiceInputButton = new Button(context);
        voiceInputButton.setText(R.string.rc_audio_input);
        voiceInputButton.setVisibility(GONE);
        bar.addView(voiceInputButton, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        pluginToggle = new Button(context);
        pluginToggle.setText("+");
        bar.addView(pluginToggle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setVisibility(GONE);
        bar.addView(sendButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pluginBoard = new LinearLayout(context);
        pluginBoard.setOrientation(VERTICAL);
        pluginBoard.setPadding(pad, pad, pad, pad);
        pluginBoard.setVisibility(GONE);
        addView(pluginBoard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wire();
    }

    private void wire() {
        voiceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toVoice = voiceInputButton.getVisibility() != VISIBLE;
                collapseExtension();
                voiceInputButton.setVisibility(toVoice ? VISIBLE : GONE);
                inputEditText.setVisibility(toVoice ? GONE : VISIBLE);
                voiceToggle.setText(toVoice ? "键盘" : "语音");
                updateSendButton();
            }
        });
        voiceInputButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (extensionClickListener != null) {
                    extensionClickListener.onVoiceInputToggleTouch(v, event);
                }
                return true;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (extensionClickListener != null) {
                    extensionClickListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (extensionClickListener != null) {
                    extensionClickListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
                if (extensionClickListener != null) {
                    extensionClickListener.afterTextChanged(s);
                }
            }
        });
        inputEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return extensionClickListener != null && extensionClickListener.onKey(v, keyCode, event);
            }
        });
        inputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsePluginBoard();
                if (extensionClickListener != null) {
                    extensionClickListener.onEditTextClick(inputEditText);
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEditText.getText().toString();
                inputEditText.setText("");
                if (extensionClickListener != null) {
                    extensionClickListener.onSendToggleClick(v, text);
                }
            }
        });
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExtensionExpanded()) {
                    collapseExtension();
                } else {
                    hideKeyboard();
                    pluginBoard.setVisibility(VISIBLE);
                    if (extensionClickListener != null) {
                        extensionClickListener.onExtensionExpanded(pluginBoard.getHeight());
                    }
                }
                if (extensionClickListener != null) {
                    extensionClickListener.onPluginToggleClick(v, pluginBoard);
                }
            }
        });
    }

    private void updateSendButton() {
        boolean hasText = inputEditText.getVisibility() == VISIBLE && !TextUtils.isEmpty(inputEditText.getText());
        sendButton.setVisibility(hasText ? VISIBLE : GONE);
        pluginToggle.setVisibility(hasText ? GONE : VISIBLE);
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        extensionClickListener = listener;
    }

    /** The screen that plug-ins start activities from. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Points the extension at a conversation and fills the board with the plug-ins the extension
     * modules give for its type.
     */
    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
        pluginModules.clear();
        // Only plug-ins are taken from the modules here. The SDK's RongExtension also builds an
        // emoticon board from each module's emoticon tabs, and this stub has no toggle or board
        // for them.
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> modules = module.getPluginModules(type);
            if (modules != null) {
                pluginModules.addAll(modules);
            }
        }
        buildPluginBoard();
    }

    private void buildPluginBoard() {
        pluginBoard.removeAllViews();
        Context context = getContext();
        LinearLayout row = null;
        for (int i = 0; i < pluginModules.size(); i++) {
            if (i % PLUGINS_PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                pluginBoard.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final IPluginModule plugin = pluginModules.get(i);
            final int position = i;
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, dp(8), 0, dp(8));
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(plugin.obtainDrawable(context));
            item.addView(icon, new LayoutParams(dp(48), dp(48)));
            TextView title = new TextView(context);
            title.setText(plugin.obtainTitle(context));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            item.addView(title, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (extensionClickListener != null) {
                        extensionClickListener.onPluginClicked(plugin, position);
                    }
                    plugin.onClick(fragment, RongExtension.this);
                }
            });
            row.addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (row != null) {
            for (int rest = pluginModules.size() % PLUGINS_PER_ROW; rest != 0 && rest < PLUGINS_PER_ROW; rest++) {
                row.addView(new View(context), new LayoutParams(0, 1, 1f));
            }
        }
    }

    public List<IPluginModule> getPluginModules() {
        return pluginModules;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public boolean isExtensionExpanded() {
        return pluginBoard.getVisibility() == VISIBLE;
    }

    /** Hides the plug-in board and the keyboard. */
    public void collapseExtension() {
        hideKeyboard();
        collapsePluginBoard();
    }

    private void collapsePluginBoard() {
        if (pluginBoard.getVisibility() == VISIBLE) {
            pluginBoard.setVisibility(GONE);
            if (extensionClickListener != null) {
                extensionClickListener.onExtensionCollapsed();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    /**
     * Starts intent for plugin; the result comes back to the plug-in when the screen passes it to
     * onActivityPluginResult. requestCode must fit in 16 bits.
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("requestCode must fit in 16 bits");
        }
        pendingResults.put(requestCode, plugin);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        } else {
            pendingResults.remove(requestCode);
            throw new IllegalStateException("RongExtension has no fragment to start from");
        }
    }

    /**
     * Hands an activity result to the plug-in that asked for it, if any.
     */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = pendingResults.remove(requestCode);
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The screen is going away: listeners and plug-ins are let go. */
    public void onDestroy() {
        extensionClickListener = null;
        fragment = null;
        pendingResults.clear();
        pluginModules.clear();
        pluginBoard.removeAllViews();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
