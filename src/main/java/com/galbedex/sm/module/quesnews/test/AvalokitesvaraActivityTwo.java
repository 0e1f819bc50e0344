package com.galbedex.sm.module.quesnews.test;

/**
 * 观音灵签: the same shake-to-draw screen as HuangWaveActivityTwo (the sign is drawn by the server for
 * the smSelfTestingId extra, 24), under its own title.
 */
public class AvalokitesvaraActivityTwo extends HuangWaveActivityTwo {

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        setToolBarTitle("观音灵签");
    }
}
