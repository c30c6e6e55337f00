/*
 * Reads a FeliCa transit card tapped on the device and shows its balance, card details and up to
 * twenty usage history entries on two tab pages. onCreate loads the station and bus stop lookup
 * tables from CSV assets and sets up the two fragments and the NFC filters. It also loads an ad
 * banner and may show the rate-this-app prompt. onResume turns on foreground dispatch so that tag
 * intents arrive in onNewIntent. onNewIntent builds read commands, sends them with transceive,
 * parses the replies into a CardRecord and TransitRecords, resolves names against the lookup
 * tables and pushes the results into the fragments. The tables are filled in onCreate before any
 * tag can be read, because parseHistory and findStation scan them directly.
 */
package com.jallevio.garakuta.nfcreader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.csv.CsvReader;
import app.rate.OpenStoreClickListener;
import app.rate.RateCancelListener;
import app.rate.RateDeclineClickListener;
import app.rate.RateDismissListener;
import app.rate.RateLaterClickListener;
import app.rate.RateManager;
import app.rate.StringResourceIds;
import app.dialog.OkDialogFragment;
import app.history.CardRecord;
import app.history.HistoryRecord;
import app.history.InfoListAdapter;
import app.history.InfoListFragment;
import app.history.StationRecord;
import app.history.TransitRecord;
import app.history.UsageHistoryAdapter;
import app.history.UsageHistoryFragment;
import app.theme.ThemeOption;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * このアプリケーションのメインのActivity
 */
public class ActivityMain extends AppCompatActivity implements
		TabLayout.OnTabSelectedListener,
        View.OnClickListener {


	/**
	 * Null on a device without NFC hardware; onResume checks this to choose between enabling
	 * dispatch and showing the error dialog.
	 */
	public NfcAdapter						nfcAdapter;
	/**
	 * The tech list, the intent filters and the pending intent are only used together, as
	 * arguments to enableForegroundDispatch in onResume.
	 */
	public String[][] 						techLists;
	public IntentFilter[]					intentFilters;
	public PendingIntent					pendingIntent;
	/**
	 * Filled only when the station CSV yields rows; findStation matches entries on the three
	 * signed byte codes.
	 */
	public ArrayList<HistoryRecord>       stationCodes;   //駅コードテーブル
    /**
     * Holds rows from both bus CSV files in one list; parseHistory takes the first entry whose
     * line id and stop code both match.
     */
    public ArrayList<StationRecord>       busCodes;      //バスコードテーブル

    //Fragmentの状態
    public UsageHistoryFragment 	            usageHistoryFragment;  //利用履歴
    /**
     * Both fragments are reused by tag after a recreation, so they must keep the same tags that
     * showPage uses.
     */
    public InfoListFragment	                cardInfoFragment;      //カード情報

	//表示するページ
	public enum PageType {
		/**
		 * showPage maps history to the usage history fragment and information to the card info
		 * fragment.
		 */
		history,
		information
	}

    //Views
    public AppBarLayout appBarLayout;
    public ConstraintLayout explainLayout;
    public Button nfcSettingButton;
    public ImageView disabledImage;
    public TextView explainText;

    @Override
	public void onCreate(Bundle savedInstanceState) {

	    // The theme is set before super.onCreate so that it is in effect when the layout is
	    // inflated.
	    setTheme(ThemeOption.BLUE.styleResId);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		appBarLayout = findViewById(R.id.activity_home_appbar_layout);
		explainLayout = findViewById(R.id.layout_explain);
        nfcSettingButton = findViewById(R.id.button_open_nfc_setting);
		disabledImage = findViewById(R.id.image_disable);
        explainText = findViewById(R.id.text_explain);

		// The app bar stays hidden and the explanation layout stays visible until a card has been
		// read in full; onNewIntent swaps the two only after a successful read.
		appBarLayout.setVisibility(View.GONE);
		nfcSettingButton.setVisibility(View.GONE);
		disabledImage.setVisibility(View.GONE);

		//TabLayoutのリスナ設定
		TabLayout tabLayout = findViewById(R.id.tabLayout);
		tabLayout.addOnTabSelectedListener(this);

		//nfcを有効にするボタン
        nfcSettingButton.setOnClickListener(this);

		//駅情報読み込み
		ArrayList<String[]> datas = CsvReader.readAsset(this, "station_code.csv");
		// Each row needs six columns: area, line and station codes in hex, then company, line and
		// station names. The hex values are cut to a byte, so "E3" is stored as -29, which matches
		// the signed bytes taken from history records. Rows that fail to parse are skipped without
		// notice.
		if(datas.size() != 0) {
			//駅データの読み込み
			stationCodes = new ArrayList<>();

			for(String[] data : datas) {
				if(data.length < 6) {
					continue;
				}
				try {
					final HistoryRecord record = new HistoryRecord();
					record.areaCode = (byte)Integer.parseInt(data[0], 16);
					record.lineCode = (byte)Integer.parseInt(data[1], 16);
					record.stationCode = (byte)Integer.parseInt(data[2], 16);
					record.companyName = data[3];
					record.lineName = data[4];
					record.stationName = data[5];

					stationCodes.add(record);
				}
				catch(Exception e) {
				}
			}
		}

        //バスコードの読み込み
        busCodes = new ArrayList<>();
        // Rows from this file are added first, so a line and stop pair that also appears in the
        // next file is found here first. Line id and stop code are parsed as full hex ints, not
        // bytes.
        datas = CsvReader.readAsset(this, "bus_iruca_code.csv");
        if(datas.size() > 0) {
            for(String[] data : datas) {
                if(data.length < 6) {
                    continue;
                }
                try {
                    final StationRecord record = new StationRecord();
                    record.lineId = Integer.parseInt(data[0], 16);
                    record.stopCode = Integer.parseInt(data[1], 16);
                    record.companyName = data[2];
                    record.lineName = data[3];
                    record.stopName = data[4];

                    busCodes.add(record);
                }
                catch(Exception e) {
                }
            }
        }
        // Same parsing as the loop above; these rows are appended after the first file's rows in
        // the same list.
        datas = CsvReader.readAsset(this, "bus_ica_code.csv");
        if(datas.size() > 0) {
            for(String[] data : datas) {
                if(data.length < 6) {
                    continue;
                }
                try {
                    final StationRecord record = new StationRecord();
                    record.lineId = Integer.parseInt(data[0], 16);
                    record.stopCode = Integer.parseInt(data[1], 16);
                    record.companyName = data[2];
                    record.lineName = data[3];
                    record.stopName = data[4];

                    busCodes.add(record);
                }
                catch(Exception e) {
                }
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        //ページの読み込み
        usageHistoryFragment = (UsageHistoryFragment) fragmentManager.findFragmentByTag("FRAGMENT_USAGE_HISTORY");
        // After a recreation the fragment manager still holds the fragments that showPage added
        // under these tags. Reusing them keeps the data already read; new instances are retained
        // across configuration changes.
        if(usageHistoryFragment == null) {
            usageHistoryFragment = new UsageHistoryFragment();
            usageHistoryFragment.setRetainInstance(true);
        }

        cardInfoFragment = (InfoListFragment) fragmentManager.findFragmentByTag("FRAGMENT_CARD_INFO");
        if(cardInfoFragment == null) {
            cardInfoFragment = new InfoListFragment();
            cardInfoFragment.setRetainInstance(true);
        }

        //最初のタブを選択
		int tab_index = 0;

		// Index 0 is the history page in onTabSelected. showPage is then called directly, so the
		// history page appears whether or not selecting the tab notifies the listener.
		TabLayout.Tab tab = tabLayout.getTabAt(tab_index);
		tab.select();

		//表示の更新
		showPage(PageType.history);


        //NFCイベントのインテントを設定
		intentFilters = new IntentFilter[] {
				new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
		};

		//読み取り設定
		techLists = new String[][] {
				new String[] { NfcF.class.getName() }
		};

		// Returns null when the device has no NFC adapter, and onResume then reports the error and
		// closes the app.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        //AdMob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The banner is requested once per onCreate; failures to load are left to the ad library.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        //アプリ評価促進 rate this app
        final int launch_times = 3;
        final int days_until_prompt = 5;

        // 普通の場合の呼び出し
        RateManager.rule = new RateManager.RateThisAppRule(launch_times, days_until_prompt);

        // The prompt state lives in the "RateThisApp" preferences: install date, launch count,
        // opt-out flag and ask-later date. Each is read back below into RateManager's static
        // fields.
        SharedPreferences prefs = this.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        //初めて起動した日時を保存
        {

            // A stored value of 0 marks the first run. The package's first install time replaces
            // the current time when it can be read, so the five-day wait counts from installation.
            // If the lookup fails, the current time is kept.
            long date_firstLaunch = prefs.getLong("rta_install_date", 0);

            if(date_firstLaunch == 0) {
                Date now = new Date();

                PackageManager pm = getPackageManager();
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
                    long firstInstallTime = packageInfo.firstInstallTime;
                    now = new Date(firstInstallTime);
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                editor.putLong("rta_install_date", now.getTime());
            }
        }

        //起動回数をカウント
        {
            // The count grows on every onCreate, including those caused by a configuration change
            // such as rotation.
            int launch_count = prefs.getInt("rta_launch_times", 0);
            ++launch_count;
            editor.putInt("rta_launch_times", launch_count);
        }

        // apply updates the in-memory preferences at once, so the reads just below already see the
        // new date and count while the disk write happens later.
        editor.apply();

        //変数へ選択データ取得
        { // initRateThisApp
            // An ask-later date that was never stored reads as 0, the epoch, so it never holds
            // back the day check.
            RateManager.installDate = new Date(prefs.getLong("rta_install_date", 0));

            RateManager.launchTimes = prefs.getInt("rta_launch_times", 0);
            RateManager.optOut = prefs.getBoolean("rta_opt_out", false);
            RateManager.askLaterDate = new Date(prefs.getLong("rta_ask_later_date", 0));
        }

        //ダイアログを表示するかを確認し、必要なら表示
        {
            { // showRateDialogCheck
                boolean show = false;

                // Opt-out suppresses the prompt entirely. Otherwise three launches are enough on
                // their own. With fewer launches, both the install date and the last ask-later
                // date must be at least five days old. Example: on the second launch, installed
                // six days ago and never postponed, both differences are six days, which is at
                // least five, so the dialog shows.
                if (!RateManager.optOut) {
                    if (RateManager.launchTimes >= RateManager.rule.minLaunchTimes) { // 起動回数満たしているか
                        show = true;
                    }
                    else {
                        long expire_term = TimeUnit.DAYS.toMillis(RateManager.rule.days); // 指定日数超えているか
                        if (new Date().getTime() - RateManager.installDate.getTime() >= expire_term
                                && new Date().getTime() - RateManager.askLaterDate.getTime() >= expire_term) { // あとで確認選ばれて再表示可能か
                            show = true;
                        }
                    }
                }

                if(show) { //showRateDialog
                    // Prepare the Dialog Builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Step 2: Title, Message, Buttons etc..
                    final WeakReference<AlertDialog> dialog = RateManager.dialog;
                    // A dialog that is still reachable through the weak reference prevents a
                    // second one from being built.
                    if (dialog == null || dialog.get() == null) {
                        // A resource id of 0 in the rule counts as unset, and the matching
                        // StringResourceIds default is used instead.
                        int titleResId = RateManager.rule.titleResId != 0 ? RateManager.rule.titleResId : StringResourceIds.rta_dialog_title;
                        int messageResId = RateManager.rule.messageResId != 0 ? RateManager.rule.messageResId : StringResourceIds.rta_dialog_message;

                        int cancelResId = RateManager.rule.cancelResId != 0 ? RateManager.rule.cancelResId : StringResourceIds.rta_dialog_cancel;
                        int noResId = RateManager.rule.noResId != 0 ? RateManager.rule.noResId : StringResourceIds.rta_dialog_no;
                        int okResId = RateManager.rule.okResId != 0 ? RateManager.rule.okResId : StringResourceIds.rta_dialog_ok;

                        builder.setTitle(titleResId)
                                .setMessage(messageResId)
                                .setCancelable(RateManager.rule.cancelable)
                                .setPositiveButton(okResId, new OpenStoreClickListener(this))
                                .setNeutralButton(cancelResId, new RateLaterClickListener(this))
                                .setNegativeButton(noResId, new RateDeclineClickListener(this))
                                .setOnCancelListener(new RateCancelListener(this))
                                .setOnDismissListener(new RateDismissListener())
                        ;

                        // Step 3: Create Dialog from Builder
                        AlertDialog d = builder.create();

                        // Step 4: show Dialog
                        d.show();

                        // A weak reference keeps the static field from holding the dialog, and
                        // with it this activity, after the dialog is gone.
                        RateManager.dialog = new WeakReference<AlertDialog>(d);
                    }
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate always sets the filters and the tech list, so in practice the adapter alone
        // decides which branch runs.
        if (nfcAdapter != null && intentFilters != null && techLists != null) {
            // onResume runs again when the user returns from the NFC settings screen, so this
            // check refreshes the text and hides the button once NFC is on.
            if (nfcAdapter.isEnabled()) {
                //nfc設定の許可がある
                explainText.setText(R.string.explain_touch);
                disabledImage.setVisibility(View.GONE);
                nfcSettingButton.setVisibility(View.GONE);
            }
            else {
                //nfcが無効になっている
                explainText.setText(R.string.error_nfc_is_not_enable);
                disabledImage.setVisibility(View.VISIBLE);
                nfcSettingButton.setVisibility(View.VISIBLE);
            }
            // FLAG_ACTIVITY_SINGLE_TOP sends the tag intent to this running instance through
            // onNewIntent instead of starting a new activity. Foreground dispatch can only be
            // enabled while the activity is in the foreground, so it is done here.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        }
        else {

            // Without an NFC adapter the app has nothing to do, so the dialog's positive button
            // finishes the activity.
            disabledImage.setVisibility(View.VISIBLE);
            explainText.setText(R.string.error_no_nfc_device);

            OkDialogFragment dialog = new OkDialogFragment();
            dialog.title = getString(R.string.dialog_title_error);
            dialog.message = getString(R.string.error_no_nfc_device);
            dialog.positiveListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    //閉じる
                    finish();
                }
            };
            dialog.show(getSupportFragmentManager(), "tag");
        }
    }

    @Override
	public void onPause() {

		super.onPause();

		if(isFinishing()) {
			if(nfcAdapter != null) {
				nfcAdapter.disableForegroundDispatch(this);
			}
		}
	}



	/*
		インテントを取得した時
	 */
	@Override
	public void onNewIntent(Intent intent) {

		// If the intent carries no tag, id stays as the single byte 0 and the card is not supported.
		byte[] id = { 0 };
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		if(tag != null) {
			id = tag.getId();
		}
		
		NfcF nfcf = (tag != null) ? NfcF.get(tag) : null;

		// Only a card whose system code starts with 00 03 is read. Any other card gets a toast,
		// and the method returns before connect. No tag, or a tag that is not FeliCa, has an
		// empty system code and gets the same toast.
		byte[] syscode = (nfcf != null) ? nfcf.getSystemCode() : new byte[0];

		//未対応の場合はエラーとする
		if(syscode.length < 2 || syscode[0] != 0x00 || syscode[1] != 0x03) {
            //エラーメッセージを表示して
            Toast toast = Toast.makeText(this, R.string.error_not_support_card, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

			//おしまい
            return;
		}

		try {

			// connect must come before any transceive. nfcf cannot be null here, because a missing
			// or non-NfcF tag fails the system code check above and returns.
			nfcf.connect();

			//1ブロック読み取りの場合
			final CardRecord data;
			{
				// The one-block reply goes to parseCardInfo, which throws when the status byte is
				// not zero. The catch below then shows the reading error toast.
				final byte[] read_command = buildReadFirstBlockCommand(id);
				final byte[] result = nfcf.transceive(read_command);
				data = parseCardInfo(result);

                // The %,d format groups digits, so a balance of 1234 is shown as "1,234 円".
                usageHistoryFragment.remainText.setText(String.format("%,d 円", data.balance));

			}

			//利用履歴の読み取り
            ArrayList<TransitRecord> all = null;
			{
				// History is read as two requests of ten blocks, indexes 0–9 and then 10–19,
				// joined in that order. all is null only before the first request, so the first
				// request assigns the list and the second appends to it.
				final byte[] read_command = buildReadBlocksCommand(id, 0, 10);

                final byte[] result = nfcf.transceive(read_command);

                ArrayList<TransitRecord> entries = parseHistory(result);

				if(all == null) {
					all = entries;
				}
				else {
					all.addAll(entries);
				}
			}
            {
                final byte[] read_command = buildReadBlocksCommand(id, 10, 10);

                final byte[] result = nfcf.transceive(read_command);

                ArrayList<TransitRecord> entries = parseHistory(result);

                if(all == null) {
                    all = entries;
                }
                else {
                    all.addAll(entries);
                }
            }
            //差額の計算
            if(all.size() >= 2) {
                for(int i = all.size() - 1; i >= 1; --i) {
                    final TransitRecord from = all.get(i);
                    final TransitRecord to = all.get(i - 1);

                    to.fare = Math.abs(to.balance - from.balance);
                }

                TransitRecord to = all.get(all.size() - 1);
                to.fare = -1;

            }
            //カード情報の表示
            showCardInfo(data);
            //履歴情報の表示
            usageHistoryFragment.items = all;
            // The list is handed to the fragment and, when its adapter already exists, to the
            // adapter as well, which is then told to redraw.
            UsageHistoryAdapter adapter = usageHistoryFragment.adapter;
            if(adapter != null) {
                adapter.items = all;
                adapter.notifyDataSetChanged();
            }

			//表示の更新
			appBarLayout.setVisibility(View.VISIBLE);
			// This point is reached only when every read and parse has succeeded; any exception
			// skips it and leaves the earlier display as it was.
			explainLayout.setVisibility(View.GONE);
		}
		catch(Exception ex) {
            //エラーメッセージを表示して
            Toast toast = Toast.makeText(this, R.string.error_at_reading, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
		}
		finally {
            //終わり
			try {
				// Exceptions from close are ignored, so they cannot replace the result or the
				// toast already shown.
				nfcf.close();
			}catch(Exception ex){
            }
		}
	}

	//1ブロックを読み取る
	public final byte[] buildReadFirstBlockCommand(byte[] id) throws IOException{
		
		// The first byte is a placeholder that is overwritten with the full command length,
		// counting the length byte itself. With an 8-byte id the command is 16 bytes: length,
		// command code, id, service count, two service bytes, block count and two block list
		// bytes.
		ByteArrayOutputStream command = new ByteArrayOutputStream(100);
		
		command.write((byte)0x00); //length(仮)
		command.write((byte)0x06); //1BYTE:コマンドコード(06固定)
		command.write(id); //8BYTE:Mフレーム上のIDm
		command.write((byte)1);       //サービス数
		command.write((byte)0x8B);     //サービスリスト
		command.write((byte)0x00);     //↑
		command.write((byte)1);       //ブロックリストの長さ(1ブロックだけ読み取る)
		command.write((byte)0x80);     //ブロックリスト
		command.write((byte)0x00);     //↑
		byte[] commandbyte = command.toByteArray();
		
		commandbyte[0] = (byte)commandbyte.length;
		
		return commandbyte;		
	}
	
	/**
	 * Uses the same layout as buildReadFirstBlockCommand but with another service, and with one
	 * two-byte block list element, 0x80 followed by the block number, for each block. With an
	 * 8-byte id, (id, 10, 10) lists blocks 10 to 19 and gives 14 + 20 = 34 bytes. The count and
	 * block numbers are cast to byte, so values above 255 wrap.
	 */
	public final byte[] buildReadBlocksCommand(byte[] id, int index, int length) throws IOException{
		
		ByteArrayOutputStream command = new ByteArrayOutputStream(100);
		
		command.write((byte)0x00); //length(仮)
		command.write((byte)0x06); //1BYTE:コマンドコード(06固定)
		command.write(id); //8BYTE:Mフレーム上のIDm
		command.write((byte)1);       //サービス数(このプログラムでは1個)
		command.write((byte)0x0f);     //サービスリスト(履歴情報)
		command.write((byte)0x09);     //↑

		command.write((byte)length); //読み込むブロック数

		for(int i = index; i < (index + length); ++ i) {
			command.write((byte)0x80);
			command.write((byte)i);
		}
		
		byte[] commandbyte = command.toByteArray();
		
		// Patched after all writes, because the total length depends on the id length and on the
		// number of blocks.
		commandbyte[0] = (byte)commandbyte.length;

		return commandbyte;		
	}
	
	
	/*
	 	カード情報を読み込む
	 */
	public final CardRecord parseCardInfo(byte[] data) {

		//不明なエラーの場合
		if(data[10] != 0x00) {
			throw new RuntimeException("Felica error.");
		}

		// The layout used here: byte 10 must be zero or the method throws, and the block data
		// starts at byte 13. Bytes 13–20 become idBytes, byte 21 holds the type and last area,
		// bytes 22–23 become codeBytes and bytes 24–25 the balance. Byte 26 is skipped and bytes
		// 27–28 give the update number. A reply shorter than 29 bytes throws an index exception,
		// which onNewIntent catches.
		int ptr = 13;
		
		final CardRecord record = new CardRecord();

		record.idBytes[0] = data[ptr++];
		record.idBytes[1] = data[ptr++];
		record.idBytes[2] = data[ptr++];
		record.idBytes[3] = data[ptr++];
		record.idBytes[4] = data[ptr++];
		record.idBytes[5] = data[ptr++];
		record.idBytes[6] = data[ptr++];
		record.idBytes[7] = data[ptr++];

		// The high nibble is the type and the low nibble is the area; for example 0x23 gives type
		// 2 and last area code 3.
		record.type = (data[ptr] & 0xf0) >> 4;
		record.lastAreaCode = data[ptr] & 0xf;

		ptr++;

		record.codeBytes[0] = data[ptr++];
		record.codeBytes[1] = data[ptr++];
		// The low byte comes first: 0x10 then 0x27 gives 0x2710, which is 10000. The & 0xff stops
		// sign extension, so 0xE8 counts as 232 and not as -24.
		record.balance = ((data[ptr++] & 0xff) + ((data[ptr++]& 0xff) << 8) );
		//1バイト読み飛ばす
		ptr++;
		record.updateNumber = ((data[ptr++] & 0xff) + ((data[ptr++] & 0xff) << 8) );
		
		return record;
		
	}

    /*
        カード情報の表示
     */
    public final void showCardInfo(CardRecord data) {


        //まず現在表示されているものをクリア
        if(cardInfoFragment.adapter != null) {
            // Reusing the adapter means clearing its old rows. When the fragment has not created
            // an adapter yet, a new one is made here, so the rows below always have somewhere to
            // go.
            cardInfoFragment.adapter.items.clear();
        }
        else {
            cardInfoFragment.adapter = new InfoListAdapter(this);
        }

        final String card_name;
        final String last_location;

        //カードの種別
        int type_res_id;

        // Only codes 0, 2 and 3 have a name; every other code, including 1, shows the unknown
        // string.
        switch(data.type) {
            case 0:
                type_res_id = R.string.card_type_exic;
                break;
            case 2:
                type_res_id = R.string.card_type_traffics_card;
                break;
            case 3:
                type_res_id = R.string.card_type_iccoa;
                break;
            default:
                type_res_id = R.string.unknown;
                break;
        }
        card_name = getString(type_res_id);
        //利用位置の種別
        int location_res_id;

        // lastAreaCode is a four-bit value from 0 to 15, and only 0 to 3 have their own text.
        switch(data.lastAreaCode) {

            case 0:
                location_res_id = R.string.card_location_0;
                break;
            case 1:
                location_res_id = R.string.card_location_1;
                break;
            case 2:
                location_res_id = R.string.card_location_2;
                break;
            case 3:
                location_res_id = R.string.card_location_3;
                break;
            default:
                location_res_id = R.string.unknown;
                break;
        }
        last_location = getString(location_res_id);

        // The rows appear in this order, and the balance uses the same %,d format as the history
        // page.
        cardInfoFragment.adapter.addItem(getString(R.string.info_card_type), card_name);
        cardInfoFragment.adapter.addItem(getString(R.string.info_remain_money), String.format("%,d 円", data.balance));
        cardInfoFragment.adapter.addItem(getString(R.string.info_last_location), last_location);
        cardInfoFragment.adapter.addItem(getString(R.string.info_update_number), String.format("%,d", data.updateNumber));
        cardInfoFragment.adapter.notifyDataSetChanged();
    }

	/*
		利用履歴を読み込む
	 */
	public final ArrayList<TransitRecord> parseHistory(byte[] history) {

		// Byte 10 is the status that must be zero, and byte 12 is the number of blocks returned.
		// That count decides how many 16-byte records are read, not the number of blocks
		// requested.
		if(history[10] != 0x00) {
			throw new RuntimeException("Felica error.");
		}

		final byte blocks = history[12];
		int i = 0;
		
		int ptr = 13;
			
		final ArrayList<TransitRecord> records = new ArrayList<>();

		// Block i starts at byte 13 + 16 × i, so block 2 starts at byte 45. A reply shorter than
		// the stated count needs throws an index exception.
		for(; i < blocks; ++i) {
			
			final int from = ptr + (16 * i);

			final TransitRecord record = new TransitRecord();

			// Both values are masked to the range 0–255 so that the usage type checks compare
			// unsigned values.
			record.machineType = 0xff & history[from + 0];
			record.usageType = 0xff & history[from + 1];

			// The combined value holds the year in bits 9–15, the month in bits 5–8 and the day in
			// bits 0–4. Example: 0x2A21 gives year 21, month 1 and day 1.
			int date = TransitRecord.readBigEndian(history, from, 4, 5);
			record.year = (date >> 9) & 0x7f;
			record.month = (date >> 5) & 0x0f;
			record.day = date & 0x1f;

            // The order of the tests matters: a goods purchase wins over bus, and only other types
            // fall to the line code test, where a byte 6 value below 0x80 picks the first rail
            // label.
            record.category = (TransitRecord.isGoodsPurchase(record.usageType)) ? "物販":
                    (TransitRecord.isBusRelated(record.usageType)) ? "バス" :
                            ((history[from + 6] & 0xff) < 0x80) ? "JR" :
                                    "公営/私鉄";

			// The codes stay as signed bytes so that they compare directly with the byte fields in
			// stationCodes.
			record.entryStationCode = (byte)(0xff & history[from + 7]);
			record.entryLineCode = (byte)(0xff & history[from + 6]);
			record.exitStationCode = (byte)(0xff & history[from + 9]);
			record.exitLineCode = (byte)(0xff & history[from + 8]);

            // Bytes 6–9 are also read as bus line id and stop code, and bytes 6–7 a third time as
            // the time. The usage type decides below which reading is used for names.
            record.busLineId = TransitRecord.readBigEndian(history, from, 6, 7);
            record.busStopCode = TransitRecord.readBigEndian(history, from, 8, 9);

			int time = TransitRecord.readBigEndian(history, from, 6, 7);
			// Bytes 6-7 are split into bits 11-15 and bits 5-10. For example, 0x5A20 gives
			// hour 11 and minute 17.
			record.hour = (time >>  11) & 0x1f;  //12 ~ 16
			record.minute = (time >> 5) & 0x3f;  //7 ~ 11

			// The indexes are passed as 11 then 10, the reverse of the order used for the date and
			// time fields.
			record.balance = TransitRecord.readBigEndian(history, from, 11, 10); //残金

            //3バイトを一つの値とみなす
            record.sequence = TransitRecord.readBigEndian(
                    history,
                    from,
                    12, 13, 14
            );
            // The byte is kept signed; the station lookups below shift and mask it to take the
            // two-bit region values.
            record.region = history[from + 15];

            // The bus table is scanned in order and the first match on both codes wins. The name
            // is shown as "stop(company - line)", or as "stop(company)" when the line name is
            // empty. With no match the unknown string is used.
            if(TransitRecord.isBusRelated(record.usageType)) {
                //バスの場合は履歴を引き当て

                StationRecord station = null;
                for(StationRecord data : busCodes) {
                    if(data.lineId == record.busLineId && data.stopCode == record.busStopCode) {
                        station = data;
                        break;
                    }
                }
                if(station != null) {
                    if(station.lineName != null && !station.lineName.equals("")) {
                        record.busStopName = new StringBuilder().append(station.stopName).append("(").append(station.companyName).append(" - ")
                                .append(station.lineName).append(")").toString();
                    }
                    else {
                        record.busStopName = new StringBuilder().append(station.stopName).append("(")
                                .append(station.companyName).append(")").toString();
                    }
                }
                else {
                    record.busStopName = getString(R.string.unknown);
                }
            }
            else if(TransitRecord.isGoodsPurchase(record.usageType)) {
                //物販の場合は駅の引き当てをしない
            }
            else if(TransitRecord.isSpecialType(record.usageType) ||
                    record.usageType == 0x03 || record.usageType == 0x23) {
                //駅を1つだけ引き当て
                HistoryRecord entryStation = findStation(
                        (byte) ((record.region >> 6) & 0x03),
                        record.entryLineCode,
                        record.entryStationCode
                );
                // For these usage types only the entry station is resolved, and exitStationName is
                // left unset.
                record.entryStationName = (entryStation != null) ?
                        new StringBuilder().append(entryStation.stationName).append("(").append(entryStation.companyName).append(" - ")
                                .append(entryStation.lineName).append(")").toString()
                        : getString(R.string.unknown);
            }
			else {

                // Bits 6-7 of the region byte pick the table region for the entry station
                // lookup, paired with bytes 6 and 7. The mask after the shift removes the sign
                // extension of the byte, so 0x90 (read as -112) still gives 2.
                HistoryRecord entryStation = findStation(
                        (byte) ((record.region >> 6) & 0x03),
                        record.entryLineCode,
                        record.entryStationCode
                );
                record.entryStationName = (entryStation != null) ?
                        new StringBuilder().append(entryStation.stationName).append("(").append(entryStation.companyName).append(" - ")
                                .append(entryStation.lineName).append(")").toString()
                        : getString(R.string.unknown);

                // Bits 4-5 of the same region byte pick the region for the exit station lookup,
                // paired with bytes 8 and 9. For 0x90 this gives 1, while the entry station gets 2.
                HistoryRecord exitStation = findStation(
                        (byte) ((record.region >> 4) & 0x03),
                        record.exitLineCode,
                        record.exitStationCode
                );
                record.exitStationName = (exitStation != null) ?
                        new StringBuilder().append(exitStation.stationName).append("(").append(exitStation.companyName).append(" - ")
                                .append(exitStation.lineName).append(")").toString()
                        : getString(R.string.unknown);
			}

            // Every block becomes a record, even when its name lookups fail and fall back to the
            // unknown string.
            records.add(record);
        }
			
		return records;
		
	}

    //駅データの情報をテーブルから取得
    public final HistoryRecord findStation(byte region, byte lineCode, byte stationCode) {

        // A linear scan that compares all three signed bytes and returns the first match. It
        // returns null when nothing matches, and callers then show the unknown string.
        for(HistoryRecord data : stationCodes) {
            if(data.areaCode == region && data.lineCode == lineCode && data.stationCode == stationCode) {
                return data;
            }
        }

        return null;
    }

	//byte配列のダンプ
	public final String hexDump(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// The "0" prefix pads single digits: 10 gives "0a", while 255 gives "0ff", which is
			// cut to "ff". An array {10, 255} dumps as " 0:0a 1:ff".
			String s = "0" + Integer.toString(0xFF & data[i], 16);
			if (s.length() > 2) {
				s = s.substring(1, 3);
			}

			sb.append(" " + i + ":" + s);
		}
		return sb.toString();
	}

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {

        PageType type;

        //無視するケース
        switch(tab.getPosition()) {
            // Positions other than 0 and 1 return without changing the page.
            case 0:
                type = PageType.history;
                break;
            case 1:
                type = PageType.information;
                break;
            default:
                return;
        }

        //ページの表示
        showPage(type);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /*
     	ページの表示を切り替える
     */
    public void showPage(final PageType page_type) {

        // replace removes whatever fragment is in R.id.content. The tag lets onCreate find the
        // fragment again after a recreation. fragment_tag is null only when no case matches, and
        // then an empty transaction is committed.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment = null;
        String fragment_tag = null;

        //表示するFragmentを選択
        switch(page_type) {
            case history:
                fragment_tag = "FRAGMENT_USAGE_HISTORY";
                fragment = usageHistoryFragment;
                break;
            case information:
                fragment_tag = "FRAGMENT_CARD_INFO";
                fragment = cardInfoFragment;
                break;
        }

        //Fragmentの切り替え
        if(fragment_tag != null) {
            ft.replace(R.id.content, fragment, fragment_tag);
        }
        ft.commit();
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()) {
            // ACTION_NFC_SETTINGS opens the system NFC settings screen. Coming back runs onResume,
            // which updates the explanation and this button.
            case R.id.button_open_nfc_setting:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_NFC_SETTINGS);
                startActivity(intent);
                break;
        }

    }
}
