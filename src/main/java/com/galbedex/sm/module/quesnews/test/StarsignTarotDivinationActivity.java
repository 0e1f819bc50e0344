package com.galbedex.sm.module.quesnews.test;

/**
 * 星座塔罗占卜: the same shake-to-draw screen as HuangWaveActivityTwo (the sign is drawn by the server for
 * the smSelfTestingId extra, 11), under its own title.
 */
public class StarsignTarotDivinationActivity extends HuangWaveActivityTwo {

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        setToolBarTitle("星座塔罗占卜");
    }
}
