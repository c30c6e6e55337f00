/*
 * Taps the sample card into the app and checks the history list, the card info tab and the transit
 * records, plus the errors for tags and replies the app can't use. Each test gets a fresh launch
 * with NFC on from the field initializers, on a tall screen so many history rows lay out at once.
 */
package com.jallevio.garakuta.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import felica.FelicaCard;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CardReadTest {
    final ActivityController<ActivityMain> app = Start.launch("on", 1);
    final ActivityMain activity = app.get();

    static FelicaCard sampleCard() throws Exception {
        // A relative path, resolved against the working directory, so the run has to start where
        // the stubs folder is.
        return FelicaCard.read(Paths.get("stubs/sample.card"));
    }

    @Test
    public void aTappedCardShowsBalanceHistoryAndCardInformation() throws Exception {
        Start.tap(app, sampleCard());

        assertEquals(View.VISIBLE, activity.appBarLayout.getVisibility());
        assertEquals(View.GONE, activity.explainLayout.getVisibility());
        String screen = Start.screen(activity);
        // The surrounding newlines make the balance match a whole text view, not part of a longer
        // text.
        assertTrue(screen, screen.contains("\n1,230 円\n"));
        assertTrue(screen, screen.contains("row: No.6 | 2026/12/14 | [image_type] | 物販端末 | 物販 | 時刻 | 18:30 | 220 円 | 1,230 円\n"));
        assertTrue(screen, screen.contains("row: No.5 | 2026/12/14 | [image_type] | バス/路面等 | バス (IruCa系) | バス停 | 中央駅前(市営バス - 駅前線) | 220 円 | 1,450 円\n"));
        assertTrue(screen, screen.contains("row: No.4 | 2026/12/13 | [image_type] | 改札機 | 運賃支払(改札出場) | 入場駅 | 東京(東日本旅客鉄道 - 山手線) | 出場駅 | 新宿(東日本旅客鉄道 - 山手線) | 330 円 | 1,670 円\n"));
        assertTrue(screen, screen.contains("row: No.3 | 2026/12/12 | [image_type] | 券売機 | チャージ | 利用駅 | 品川(東日本旅客鉄道 - 山手線) | 1,000 円 | 2,000 円\n"));
        // These rows are matched by their tail only, so their number and date are not checked.
        assertTrue(screen, screen.contains("| 入場駅 | 渋谷(東京地下鉄 - 銀座線) | 出場駅 | 不明 | 200 円 | 1,000 円\n"));
        assertTrue(screen, screen.contains("| バス停 | 空港(県営バス) | 1,200 円 | 1,200 円\n"));

        RecyclerView list = activity.findViewById(R.id.list_history);
        // Brings the twentieth history row into view; the idle lets the list lay out the new rows
        // before the screen is printed.
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        screen = Start.screen(activity);
        // The screen ends with the last row and then the banner, so this checks that row is the
        // final history entry.
        assertTrue(screen, screen.endsWith("| 出場駅 | 不明 | 不明 | 0 円\nAD\n"));

        Start.selectTab(activity, 1);
        screen = Start.screen(activity);
        assertTrue(screen, screen.contains("row: カード種別 | 交通系ICカード\n  row: 残高 | 1,230 円\n"
                + "  row: 最終利用地域 | 地域0\n  row: 更新番号 | 6\n"));
    }

    @Test
    public void anUnsupportedTagIsNotReadAndAFailedReplyIsAReadingError() throws Exception {
        // An NFC-A tag with nothing behind it (a null service), which the app has to refuse before
        // talking to it.
        Tag notFelica = new Tag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 1, 0L, null);
        app.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, notFelica));
        assertEquals(activity.getString(R.string.error_not_support_card), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        app.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        assertEquals(activity.getString(R.string.error_not_support_card), ShadowToast.getTextOfLatestToast());

        FelicaCard card = sampleCard();
        // Only the system code changes, so the card still answers reads but is of a kind the app
        // refuses, and the balance stays empty.
        card.systemCode = new byte[] {(byte) 0x88, (byte) 0xB4};
        Start.tap(app, card);
        assertEquals(activity.getString(R.string.error_not_support_card), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.usageHistoryFragment.remainText.getText().toString());

        card = sampleCard();
        // With this service gone, readWithoutEncryption answers with error flags for its blocks,
        // which the app reports as a reading error.
        card.services.remove(0x008B);
        Start.tap(app, card);
        assertEquals(activity.getString(R.string.error_at_reading), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.usageHistoryFragment.remainText.getText().toString());

        card = sampleCard();
        card.services.remove(0x090F);
        // Reset so the toast checked next can only come from this tap, not the previous one with
        // the same text.
        ShadowToast.reset();
        Start.tap(app, card);
        assertEquals(activity.getString(R.string.error_at_reading), ShadowToast.getTextOfLatestToast());
        // A failure on this service leaves the explanation screen up rather than showing partial
        // results.
        assertEquals(View.VISIBLE, activity.explainLayout.getVisibility());
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        Start.tap(app, sampleCard());
        Start.selectTab(activity, 1);
        assertEquals(activity.cardInfoFragment, activity.getSupportFragmentManager().findFragmentById(R.id.content));
        Start.selectTab(activity, 0);
        assertEquals(activity.usageHistoryFragment, activity.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    @Test
    public void aTransitRecordPrintsAsOneLine() throws Exception {
        Start.tap(app, sampleCard());
        // Indexes 2 and 4 are the third and fifth entries, here the records numbered 4 and 2; the
        // whole toString format is pinned, field order included.
        assertEquals("4,改札機,運賃支払(改札出場),JR,26/12/13,残：1670円,region:0",
                activity.usageHistoryFragment.items.get(2).toString());
        assertEquals("2,改札機,運賃支払(改札出場),公営/私鉄,26/12/11,残：1000円,region:64",
                activity.usageHistoryFragment.items.get(4).toString());
    }
}
