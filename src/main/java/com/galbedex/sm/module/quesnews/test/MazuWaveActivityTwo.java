package com.galbedex.sm.module.quesnews.test;

/**
 * 妈祖灵签: the same shake-to-draw screen as HuangWaveActivityTwo (the sign is drawn by the server for
 * the smSelfTestingId extra, 26), under its own title.
 */
public class MazuWaveActivityTwo extends HuangWaveActivityTwo {

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        setToolBarTitle("妈祖灵签");
    }
}
