/*
 * Checks that CardLauncher opens the card screen matching the stored terminal type and card type.
 * It also checks that each screen reads a simulated card and posts it on EventBus. Each test
 * installs a device service through PosTerminal where needed, stores the terminal choice and the
 * card-type row, and presents a card to PosDevice. readCard then launches the card page from an
 * asking screen and runs the card screen until it finishes. PosDevice is reset before each test
 * and every opened screen is destroyed after it, so presented cards, EventBus subscribers and the
 * POS preferences do not carry over.
 */
package com.zalrilio.hotel.pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.main.M1CardActivity;
import com.zalrilio.hotel.activity.main.StripeCardActivity;
import com.zalrilio.hotel.db.model.Tr_sysdata;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.landi_a8.A8M1CardActivity;
import com.zalrilio.hotel.pos.landi_a8.A8StripeCardActivity;
import com.zalrilio.hotel.pos.newland.XDLM1CardActivity;
import com.zalrilio.hotel.pos.newland.XDLStripeCardActivity;
import com.zalrilio.hotel.utils.DeviceUtils.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import pos.device.PosDevice;

/**
 * A member card read on each terminal's card screen, opened through CardLauncher; the card screen
 * posts the card back as the event the asking screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLauncherTest {

    private static final String TRACK2 = "6222021234567890123=2512101";
    private static final String M1_NUMBER = "13800138000";

    /**
     * Collects events only while registered; readCard expects exactly one.
     */
    private final List<EventMessage> posted = new ArrayList<>();

    public void onEvent(EventMessage message) {
        posted.add(message);
    }

    @Before
    public void setUp() {
        PosDevice.reset();
    }

    @After
    public void tearDown() {
        PosTerminal.closeAll();
    }

    /** The restaurant's card type, the sysdata row the master-data download stores ("M1" or "磁条卡"). */
    private static void cardTypeIs(String type) throws Exception {
        Dao<Tr_sysdata, Integer> dao = TaiUApplication.getInstance().getDbHelper().getDao(Tr_sysdata.class);
        // Deleting any existing row with this id first leaves a single card-type row, so a value
        // stored by an earlier test cannot be read instead.
        DeleteBuilder<Tr_sysdata, Integer> old = dao.deleteBuilder();
        old.where().eq("c_id", new SelectArg("IC卡类型"));
        old.delete();
        dao.create(new Tr_sysdata("IC卡类型", type));
    }

    /** An M1 member card: block 2 tags it "trmscard", blocks 4 and 5 hold the number padded with FF. */
    private static void presentM1Card(String number) {
        byte[] block2 = new byte[16];
        // In block 2 the tag fills bytes 1 to 8 and the six characters of 000001 fill bytes 10 to
        // 15. All other bytes stay 0.
        System.arraycopy("trmscard".getBytes(StandardCharsets.US_ASCII), 0, block2, 1, 8);
        System.arraycopy("000001".getBytes(StandardCharsets.US_ASCII), 0, block2, 10, 6);
        byte[] padded = new byte[16];
        Arrays.fill(padded, (byte) 0xFF);
        // The number is written over a 16-byte run of 0xFF, so an 11-digit number leaves 5 bytes
        // of FF. A number longer than 16 characters makes the copy throw.
        System.arraycopy(number.getBytes(StandardCharsets.US_ASCII), 0, padded, 0, number.length());
        byte[] block4 = new byte[16];
        byte[] block5 = new byte[16];
        // The padded run is split across two blocks: its first 6 bytes go to bytes 10 to 15 of
        // block 4, and the next 10 go to bytes 0 to 9 of block 5. M1_NUMBER therefore puts 6
        // digits in block 4 and 5 digits plus FF in block 5.
        System.arraycopy(padded, 0, block4, 10, 6);
        System.arraycopy(padded, 6, block5, 0, 10);
        Map<Integer, byte[]> blocks = new HashMap<>();
        blocks.put(2, block2);
        blocks.put(4, block4);
        blocks.put(5, block5);
        // The card is presented with a four-byte UID and only blocks 2, 4 and 5.
        PosDevice.presentM1Card(new byte[]{1, 2, 3, 4}, blocks);
    }

    /** Asks for a card as the pay screen does ("2"), runs the card screen it opens, returns the event it posts. */
    private EventMessage readCard(Class<? extends Activity> cardScreen) {
        // openCardPage only starts the card screen from the asking screen, so the test builds the
        // card screen itself from the queued intent.
        TaiUActivity asking = PosTerminal.open(TaiUActivity.class, new Intent());
        CardLauncher.openCardPage(asking, "2");
        Intent intent = shadowOf(asking).getNextStartedActivity();
        assertEquals(cardScreen.getName(), intent.getComponent().getClassName());
        // Registered only around the card screen's run, so only that screen's posts are collected.
        // Unregistering in finally keeps this instance off the bus if runUntil throws.
        EventBus.getDefault().register(this);
        try {
            Activity reader = PosTerminal.open(cardScreen, intent);
            // Runs until the card screen finishes; runUntil fails after about 10 s if it never
            // does.
            PosTerminal.runUntil(reader::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void lakalaM1Card() throws Exception {
        PosTerminal.installLakala();
        PosTerminal.choose(DeviceType.LKL);
        cardTypeIs("M1");
        presentM1Card(M1_NUMBER);
        EventMessage read = readCard(M1CardActivity.class);
        // The M1 screens post id 326 with a list of the tag, the six-character field and the
        // number. The magstripe screens post id 342 with track 2 unchanged.
        assertEquals(326, read.id);
        assertEquals(Arrays.asList("trmscard", "000001", M1_NUMBER), read.data);
    }

    @Test
    public void lakalaMagstripeCard() throws Exception {
        PosTerminal.installLakala();
        PosTerminal.choose(DeviceType.LKL);
        cardTypeIs("磁条卡");
        PosDevice.presentMagCard(TRACK2);
        EventMessage read = readCard(StripeCardActivity.class);
        assertEquals(342, read.id);
        assertEquals(TRACK2, read.data);
    }

    @Test
    public void landiA8MagstripeCard() throws Exception {
        // No device service is installed for this terminal type, unlike the other terminal types.
        PosTerminal.choose(DeviceType.LIANDI_A8);
        cardTypeIs("磁条卡");
        PosDevice.presentMagCard(TRACK2);
        EventMessage read = readCard(A8StripeCardActivity.class);
        assertEquals(342, read.id);
        assertEquals(TRACK2, read.data);
    }

    /** The A8's M1 screen reads through the device's RF driver, which is not here; only the launch is checked. */
    @Test
    public void landiA8M1CardOpensTheM1Screen() throws Exception {
        PosTerminal.choose(DeviceType.LIANDI_A8);
        cardTypeIs("M1");
        TaiUActivity asking = PosTerminal.open(TaiUActivity.class, new Intent());
        CardLauncher.openCardPage(asking, "2");
        Intent intent = shadowOf(asking).getNextStartedActivity();
        assertEquals(A8M1CardActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries 326 under INTENT_M1CARD_FROM, the same value the other M1 screens
        // post as their event id.
        assertEquals(326, intent.getIntExtra("INTENT_M1CARD_FROM", -1));
    }

    @Test
    public void newlandM1Card() throws Exception {
        PosTerminal.installNewland();
        PosTerminal.choose(DeviceType.XDL);
        cardTypeIs("M1");
        presentM1Card(M1_NUMBER);
        EventMessage read = readCard(XDLM1CardActivity.class);
        assertEquals(326, read.id);
        assertEquals(Arrays.asList("trmscard", "000001", M1_NUMBER), read.data);
    }

    @Test
    public void newlandMagstripeCard() throws Exception {
        PosTerminal.installNewland();
        PosTerminal.choose(DeviceType.XDL);
        cardTypeIs("磁条卡");
        PosDevice.presentMagCard(TRACK2);
        EventMessage read = readCard(XDLStripeCardActivity.class);
        assertEquals(342, read.id);
        assertEquals(TRACK2, read.data);
    }
}
