package com.galbedex.sm.module.quesnews.test;

/**
 * 摇签: the same shake-to-draw screen as HuangWaveActivityTwo (the sign is drawn by the server for
 * the smSelfTestingId extra, 1), under its own title.
 */
public class ShakeSignActivityTwo extends HuangWaveActivityTwo {

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        setToolBarTitle("摇签");
    }
}
