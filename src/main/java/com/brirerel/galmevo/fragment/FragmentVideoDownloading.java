/*
 * Shows the downloads that are still unfinished in a list, lets the user pause, resume or restart
 * each one, and offers a delete mode where rows are ticked and then cancelled. initData queries
 * the download manager on a worker thread and passes the list to the handler, which builds the
 * Adapter. The download-complete broadcast and the observer added in onResume and removed in
 * onPause both refresh the list. The fragment and its inner Adapter share mDownloadEntries, so
 * every adapter method reads whichever list the fragment assigned last.
 */
package com.brirerel.galmevo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirerel.galmevo.AppConstant;
import com.brirerel.galmevo.R;
import com.brirerel.galmevo.activity.QVideoManagerActivity;
import com.brirerel.galmevo.base.BaseFragment;
import com.brirerel.galmevo.dialog.QEasyProgressView;
import com.brirerel.galmevo.utils.LogUtils;
import com.brirerel.galmevo.utils.QAdapterUtils;
import com.galmevo.downloader.QDownloadManager;
import com.galmevo.downloader.core.QDownloadService;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.DownloadEntry.DownloadStatus;
import com.galmevo.downloader.notify.QDataWatcher;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@SuppressLint("HandlerLeak")
public class FragmentVideoDownloading extends BaseFragment implements OnClickListener{

	/**
	 * Shared by the fragment and the Adapter. The handler, the watcher and setData replace it
	 * wholesale, and the delete action shrinks it in place, so row positions always refer to its
	 * current order.
	 */
	private ArrayList<DownloadEntry> mDownloadEntries = new ArrayList<DownloadEntry>();
	private ListView listview;
	private Adapter adapter;
	private QEasyProgressView progressView;
	private RelativeLayout delete_rela;
	private TextView text_delete;
	private TextView delete_count;
	private Button btn_all_select;
	private LinearLayout bottom;
	private RelativeLayout rela_nodata;

	private QDownloadManager mQDownloadManager;

	@Override
	protected void initialize() {
		// This cached manager is the one used for observer registration, per-id lookups and the
		// row control buttons.
		mQDownloadManager = QDownloadManager.getInstance(activity);
		initLayout(R.layout.fragment_downloading);
		// The receiver is registered here and unregistered in onDestroy, so unlike the watcher it
		// stays active while the fragment is not visible.
		registerReceiver();
	}

	@Override
	protected void initView() {
		img_dowbload_delete = (ImageView) findView(R.id.img_dowbload_delete);
		img_dowbload_delete.setOnClickListener(this);
		listview = (ListView)findView(R.id.listview);

    	btn_all_select = (Button) findView(R.id.btn_all_select);
    	btn_all_select.setOnClickListener(this);
    	bottom = (LinearLayout) findView(R.id.bottom);
    	
		progressView = (QEasyProgressView) findView(R.id.progressView);
		delete_rela = (RelativeLayout) findView(R.id.delete_rela);
		delete_rela.setOnClickListener(this);
		text_delete = (TextView) findView(R.id.delete);
		delete_count = (TextView) findView(R.id.delete_count);
		rela_nodata = (RelativeLayout) findView(R.id.rela_nodata);

		// The no-data panel's button only gets its listener here when the activity's current item
		// is 2; the watcher sets the same listener again when the list runs empty. A click hides
		// the panel and switches the activity to item 0.
		if(((QVideoManagerActivity)activity).getCurrnetItem() == 2){
			findView(R.id.btn_video_tab).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rela_nodata.setVisibility(View.GONE);
					((QVideoManagerActivity)activity).setCurrentItem(0);
				}
			});
		}

	}

	@Override
	public void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a worker thread on a list of its own. The result is handed to the main
				// thread through the handler with what == COMPLETE, so the list and the views are only
				// touched there.
				ArrayList<DownloadEntry> entries = QDownloadManager.getInstance(context).queryAllDownloadingEntries();

				// Each queried entry is replaced at the same index by the manager's own record for
				// its id, so index i stays aligned; when the lookup returns null, the queried
				// entry is kept.
				for (int i = 0; i < entries.size(); i++) {
					DownloadEntry entry = mQDownloadManager.queryDownloadEntry(entries.get(i).id);
					if (entry != null) {
						entries.remove(i);
						entries.add(i, entry);
					}
				}

				handler.obtainMessage(AppConstant.WHAT.COMPLETE, entries).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 注册完成的广播，当有一个任务完成时，刷新数据
	 */
	private void registerReceiver() {
		// onReceive checks this same action string again, so the two must match for refreshes to
		// happen.
		IntentFilter filter = new IntentFilter("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE");

		activity.registerReceiver(receiver,filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The observer is added on each resume and removed on each pause, so progress callbacks
		// only redraw the list while the fragment is in the foreground.
		mQDownloadManager.addObserver(watcher);
	}

	@Override
	public void onPause() {
		super.onPause();
		mQDownloadManager.removeObserver(watcher);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	/**
	 * Only a completed status triggers a re-query, and that re-query assigns the list directly,
	 * without the per-id lookup that initData does. Every other update only redraws the rows from
	 * the entries already held.
	 */
	private QDataWatcher watcher = new QDataWatcher() {
		public void notifyUpdate(DownloadEntry entry) {
			if (entry.status == DownloadStatus.completed) {
				mDownloadEntries = QDownloadManager.getInstance(context).queryAllDownloadingEntries();
				if (mDownloadEntries.size() == 0) {
					rela_nodata.setVisibility(View.VISIBLE);
					findView(R.id.btn_video_tab).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							rela_nodata.setVisibility(View.GONE);
							((QVideoManagerActivity)activity).setCurrentItem(0);
						}
					});
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		};
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == AppConstant.WHAT.COMPLETE) {
				// The cast is unchecked; the object is the list built on the worker thread in
				// initData.
				mDownloadEntries = (ArrayList<DownloadEntry>) msg.obj;
				LogUtils.i("Downloading记录：===" + mDownloadEntries.size());
				// An empty result shows the no-data panel again and tells an adapter from an
				// earlier load that its rows are gone.
				if (mDownloadEntries == null || mDownloadEntries.size() == 0) {
					img_dowbload_delete.setVisibility(View.GONE);
					rela_nodata.setVisibility(View.VISIBLE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}else{
					rela_nodata.setVisibility(View.GONE);
					// A fresh Adapter on each non-empty load returns delete mode, the checked
					// count and the collected checkboxes to their defaults.
					adapter = new Adapter();
					listview.setAdapter(adapter);
				}
			}

		};
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
				// A reload goes through the full worker-thread query, so the finished download
				// drops out of the list.
				initData();
			}
		}
	};
	/**
	 * Declared here but assigned in initView, before any click can reach onClick.
	 */
	private ImageView img_dowbload_delete;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Select-all toggles between all and none. setAllSelect flags and saves every entry, the
		// count becomes the row count or 0, and each collected checkbox follows. With 3 rows, the
		// first press shows "(3)" and the cancel label, and a second press shows "(0)".
		case R.id.btn_all_select:
			if (adapter.isAllSelect()) {
				adapter.setAllSelect(false);
				adapter.setCheckedCount(0);
				for (CheckBox c : adapter.getCheckBoxes()) {
					c.setSelected(false);
				}
			}else{
				adapter.setAllSelect(true);
				adapter.setCheckedCount(adapter.getCount());
				for (CheckBox c : adapter.getCheckBoxes()) {
					c.setSelected(true);
				}
			}
			// The white04 colour marks the delete action as inactive, and plain white marks it as
			// having something to act on.
			if (!adapter.isAllSelect()) {
				btn_all_select.setText(getResources().getString(R.string.all_select));
		    	delete_count.setText("(0)");
		    	delete_count.setTextColor(getResources().getColor(R.color.white04));
				text_delete.setTextColor(getResources().getColor(R.color.white04));
			}else{
				btn_all_select.setText(getResources().getString(R.string.cancel_all_select));
		    	delete_count.setText("("+adapter.getCount()+")");
				delete_count.setTextColor(getResources().getColor(R.color.white));
				text_delete.setTextColor(getResources().getColor(R.color.white));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_rela:
			// Delete only acts when the hand-kept count says at least one row is ticked.
			if (adapter.getCheckedCount() > 0) {
				QDownloadService service = ((QVideoManagerActivity)activity).getmService();
				if (service != null) {
					int size = mDownloadEntries.size();
					// On each removal i steps back and size shrinks, so the entry that shifts into
					// slot i is examined next. With A, B and C where A and B are checked: A is
					// removed at i=0, B then sits at i=0 and is removed, and C is kept.
					for(int i = 0;i < size;i++){
						if (mDownloadEntries.get(i).isChecked) {
							service.cancelDownload(mDownloadEntries.get(i));
							mDownloadEntries.remove(i);
							i--;
							size--;
						}
					}
				}
				// Removing inside the for-each works because the CopyOnWriteArraySet iterator
				// walks a snapshot. This test uses the checkbox's checked state, not its selected
				// state.
				for (CheckBox c : adapter.getCheckBoxes()) {
					if (c.isChecked()) {
						adapter.getCheckBoxes().remove(c);
					}
				}
				adapter.setCheckedCount(0);
				delete_count.setText("(0)");
				if (adapter.getCheckedCount() == 0) {
					delete_count.setTextColor(getResources().getColor(R.color.white04));
					text_delete.setTextColor(getResources().getColor(R.color.white04));
				}else{
					delete_count.setTextColor(getResources().getColor(R.color.white));
					text_delete.setTextColor(getResources().getColor(R.color.white));
				}
				// setAllSelect(false) clears and saves the flag on the entries that remain, and
				// setData then reassigns the list and redraws.
				adapter.setAllSelect(false);
				adapter.setData(mDownloadEntries);
			}
			break;

		// Delete mode toggles in both directions, but the flags and count are cleared first, so
		// entering or leaving the mode always starts with nothing ticked. INVISIBLE keeps the
		// bottom bar's space in the layout.
		case R.id.img_dowbload_delete:
			if (adapter != null) {
				adapter.setAllSelect(false);
				adapter.setCheckedCount(0);
				delete_count.setText("(0)");
				if (adapter.getStatus() == Adapter.DELETING) {
					adapter.setStatus(Adapter.UNDELETING);
					bottom.setVisibility(View.INVISIBLE);
					img_dowbload_delete.setSelected(false);
				}else{
					adapter.setStatus(Adapter.DELETING);
					bottom.setVisibility(View.VISIBLE);
					img_dowbload_delete.setSelected(true);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rows show a control button in UNDELETING mode and a checkbox instead in DELETING mode.
	 * checkedCount is kept by hand: row listeners and select-all adjust it, and it is never
	 * recomputed from the entries.
	 */
	class Adapter extends BaseAdapter{

		public static final int UNDELETING = 0;
		public static final int DELETING = 1;
		private int status = UNDELETING;
		private int checkedCount = 0;
		private boolean isAllSelect = false;
		/**
		 * Collects every checkbox bound while in delete mode, so select-all and delete can reach
		 * the rows. As a set, it never holds a recycled view twice.
		 */
		private CopyOnWriteArraySet<CheckBox> checkBoxes = new CopyOnWriteArraySet<CheckBox>();

		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public int getCheckedCount() {
			return checkedCount;
		}
		public void setCheckedCount(int checkedCount) {
			this.checkedCount = checkedCount;
		}
		public boolean isAllSelect() {
			return isAllSelect;
		}
		/**
		 * Writes the flag into every entry and persists each one through newOrUpdate, so the
		 * choice is stored with the download record and not only in memory.
		 */
		public void setAllSelect(boolean isAllSelect) {
			this.isAllSelect = isAllSelect;
			if (this.isAllSelect) {
				for (DownloadEntry entry : mDownloadEntries) {
					entry.isChecked = true;
					QDownloadManager.getInstance(context).newOrUpdate(entry);
				}
			}else {
				for (DownloadEntry entry : mDownloadEntries) {
					entry.isChecked = false;
					QDownloadManager.getInstance(context).newOrUpdate(entry);
				}
			}
		}
		public void setData(ArrayList<DownloadEntry> list){
			mDownloadEntries = list;
			notifyDataSetChanged();
		}

		public Set<CheckBox> getCheckBoxes() {
			return checkBoxes;
		}
		@Override
		public int getCount() {
			return mDownloadEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return mDownloadEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_downloading_item, null);
			}
			final CheckBox checkBox1 = (CheckBox) QAdapterUtils.getAdapterView(convertView, R.id.checkBox1);
			TextView text_name = (TextView) QAdapterUtils.getAdapterView(convertView, R.id.text_name);
			ProgressBar progressBar = (ProgressBar) QAdapterUtils.getAdapterView(convertView, R.id.progressBar);
			TextView text_progress = (TextView) QAdapterUtils.getAdapterView(convertView, R.id.text_progress);
			TextView text_speed = (TextView) QAdapterUtils.getAdapterView(convertView, R.id.text_speed);
			final ImageView btn_download_control = (ImageView) QAdapterUtils.getAdapterView(convertView, R.id.btn_download_control);

			final DownloadEntry entry = mDownloadEntries.get(position);
			// The row's look follows entry.isChecked through setSelected, while the listener below
			// reacts to changes in the checkbox's checked state.
			if (entry.isChecked) {
				checkBox1.setSelected(true);
			}else {
				checkBox1.setSelected(false);
			}
			if (status == UNDELETING) {
				btn_download_control.setVisibility(View.VISIBLE);
				checkBox1.setVisibility(View.GONE);
			}else if (status == DELETING) {
				btn_download_control.setVisibility(View.GONE);
				if (!checkBoxes.contains(checkBox1)) {
					checkBoxes.add(checkBox1);
				}
				checkBox1.setVisibility(View.VISIBLE);
				
				// A new listener is bound on every call and captures this row's entry. It flips
				// entry.isChecked without reading the isChecked argument and moves the count by
				// one. With a count of 2, ticking an unticked row shows "(3)" in white.
				checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (entry.isChecked) {
							checkBox1.setSelected(false);
							entry.isChecked = false;
							checkedCount--;
						}else{
							checkBox1.setSelected(true);
							entry.isChecked = true;
							checkedCount++;
						}
						delete_count.setText("("+checkedCount+")");
						if (checkedCount == 0) {
							delete_count.setTextColor(getResources().getColor(R.color.white04));
							text_delete.setTextColor(getResources().getColor(R.color.white04));
						}else{
							delete_count.setTextColor(getResources().getColor(R.color.white));
							text_delete.setTextColor(getResources().getColor(R.color.white));
						}
					}
				});
				
			}

			LogUtils.i("entry.status===" + entry.status);
			// Paused and error rows show the control as selected; every other status shows it
			// unselected.
			if (entry.status == DownloadStatus.paused || entry.status == DownloadStatus.error) {
				btn_download_control.setSelected(true);
			} else {
				btn_download_control.setSelected(false);
			}
			// The progress bar still holds the value from this view's previous bind, so the
			// difference from entry.currentLength, taken before the update below, is labelled as
			// speed. A bar at 1,000,000 and an entry at 1,500,000 show 500,000 bytes,
			// short-formatted, with "/s".
			if (progressBar.getProgress() == 0 || entry.status == DownloadStatus.paused) {
				text_speed.setText("0KB/s");
			}else{
				text_speed.setText(Formatter.formatShortFileSize(context, entry.currentLength - progressBar.getProgress())+"/s");
			}

			text_name.setText(entry.name);
			// The maximum is set before the progress because ProgressBar clamps progress to the
			// current maximum.
			progressBar.setMax(entry.totalLength);
			progressBar.setProgress(entry.currentLength);
			LogUtils.i("entry.currentLength===" + entry.currentLength);

			// The label is paused, waiting, "Network Error" or downloading, chosen by status and
			// followed by the current and total sizes separated by "/".
			text_progress.setText((entry.status == DownloadStatus.paused ? getResources().getString(R.string.status_paused) : // 
					entry.status == DownloadStatus.waiting ? getResources().getString(R.string.status_waiting) : //
						entry.status == DownloadStatus.error ? "Network Error" : getResources().getString(R.string.status_downloading)) + " " + 
						Formatter.formatShortFileSize(activity.getApplicationContext(), entry.currentLength) + "/"
						+ Formatter.formatShortFileSize(activity.getApplicationContext(), entry.totalLength));

			// The local status is changed at once, so the row matches before the manager reports
			// back. Idle or cancelled entries are added again, downloading or waiting entries
			// pause, and paused or error entries resume; any other status does nothing.
			btn_download_control.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (entry.status == DownloadStatus.idle || entry.status == DownloadStatus.cancelled) {
						mQDownloadManager.add(entry);
						mDownloadEntries.get(position).status = DownloadStatus.downloading;
						btn_download_control.setSelected(false);
					} else if (entry.status == DownloadStatus.downloading || entry.status == DownloadStatus.waiting) {
						mDownloadEntries.get(position).status = DownloadStatus.paused;
						mQDownloadManager.pause(entry);
						btn_download_control.setSelected(true);
					} else if (entry.status == DownloadStatus.paused) {
						mDownloadEntries.get(position).status = DownloadStatus.downloading;
						mQDownloadManager.resume(entry);
						btn_download_control.setSelected(false);
					}else if (entry.status == DownloadStatus.error) {
						mDownloadEntries.get(position).status = DownloadStatus.downloading;
						mQDownloadManager.resume(entry);
						btn_download_control.setSelected(false);
					}
				}
			});
			return convertView;
		}

	}
}
