/*
 * Checks EarnMoneyDepositActivity.checkForm, which returns the first error message for the
 * withdrawal form or null when the form may be sent.
 */
package com.galbedex.sm.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the withdrawal form asks for before it sends a request. */
@RunWith(RobolectricTestRunner.class)
public class EarnMoneyDepositRulesTest {

    @Test
    public void wholeAmountRealNameAndAnAccount() {
        // Amounts must be whole and above zero: 1.5 and 0 both fail.
        assertEquals("请输入提现金额（整元）", EarnMoneyDepositActivity.checkForm("1.5", "张三", "a", "", ""));
        assertEquals("请输入提现金额（整元）", EarnMoneyDepositActivity.checkForm("0", "张三", "a", "", ""));
        assertEquals("请输入真实姓名", EarnMoneyDepositActivity.checkForm("3", "", "a", "", ""));
        // A bank name without a card number is no account; a bank with a number, or the third
        // field alone, passes.
        assertEquals("请填写支付宝账号或银行卡信息", EarnMoneyDepositActivity.checkForm("3", "张三", "", "工商银行", ""));
        assertNull(EarnMoneyDepositActivity.checkForm("3", "张三", "", "工商银行", "6222"));
        assertNull(EarnMoneyDepositActivity.checkForm("3", "张三", "a@b.c", "", ""));
    }
}
