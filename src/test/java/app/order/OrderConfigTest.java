/*
 * Checks that OrderConfig.parseConfig reads the business name, theme, menu type, group ids and
 * scheduling into static state. It also checks that a Coupon takes fields only from a reply marked
 * valid. Theme colours accept an rgba() string or bare r,g,b numbers, and an empty value falls
 * back to dark grey. An unrecognised menu type becomes List.
 */
package app.order;

import static app.Fixtures.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ThemeColors;

@RunWith(RobolectricTestRunner.class)
public class OrderConfigTest {

    @Test
    public void parseConfigReadsNameThemeMenuAndScheduling() throws Exception {
        OrderConfig.parseConfig(json("{'name':'Slice','isLive':true,'logoURL':'http://x/logo.png','groupIds':['g1','g2'],"
                + "'usrAppConfig':{'primaryColor':'rgba(216,67,21,1)','textColor':'255,255,255','accentColor':'',"
                + "'menuType':'anything','isChefInstructionHidden':true},"
                + "'bizConfig':{'schAheadDays':3,'schIntervalMins':20,'schPickUpOffsetMins':10,'schDeliveryOffsetMins':50,'isMenuSameForAllLocation':false}}"));
        assertEquals("Slice", OrderConfig.getName());
        assertEquals(Color.rgb(216, 67, 21), ThemeColors.primaryColor);
        assertEquals(Color.WHITE, ThemeColors.textColor);
        assertEquals(Color.DKGRAY, ThemeColors.accentColor);
        assertEquals(ThemeColors.MenuType.List, ThemeColors.menuType);
        assertTrue(ThemeColors.isChefInstructionHidden());
        assertEquals("[g1, g2]", OrderConfig.getGroupIds().toString());
        assertEquals(3, OrderConfig.getScheduleAheadDays());
        assertEquals(20, OrderConfig.getScheduleIntervalMins());
        assertFalse(OrderConfig.isMenuSameForAllLocation());

        // a later config without bizConfig keeps the scheduling, and one without groupIds clears them
        OrderConfig.parseConfig(json("{'name':'Slice','usrAppConfig':{},'bizConfig':{'isMenuSameForAllLocation':true}}"));
        assertEquals(20, OrderConfig.getScheduleIntervalMins());
        assertTrue(OrderConfig.getGroupIds().isEmpty());
    }

    @Test
    public void onlyAValidCouponReplyChangesTheCoupon() {
        // The invalid reply leaves its 50% off unapplied, so percentOff stays NaN. The later valid
        // reply sets the amount off and still leaves percentOff NaN.
        Coupon coupon = new Coupon("SAVE");
        coupon.applyResponse(json("{'isCouponValid':false,'percentOff':50}"));
        assertFalse(coupon.isCouponValid());
        assertTrue(Double.isNaN(coupon.getPercentOff()));
        coupon.applyResponse(json("{'isCouponValid':true,'amountOff':4}"));
        assertTrue(coupon.isCouponValid());
        assertEquals(4.0, coupon.getAmountOff(), 0.001);
        assertTrue(Double.isNaN(coupon.getPercentOff()));
    }
}
