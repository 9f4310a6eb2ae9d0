/*
 * Downloads every adapter item whose state is 2 into the default storage folder on an AsyncTask
 * worker, tracking progress in byte and file counters and reporting to a Handler with integer
 * message codes. SaveAllFileToPhone starts SaveAllFileTaskQF30, which opens the output stream for
 * each item and then calls either saveFileQF30 or saveFile. saveFileQF30 arms a 3-second Timer
 * watchdog around each read and resumes with an HTTP Range request when the watchdog has closed
 * the input. The static flags mcancelsaving and isBlocked and the stream fields out, in and bis
 * are shared by the UI thread, the worker and the Timer thread. mAdapter must be assigned before
 * cancelSaving or any save runs.
 */
package com.galbelio.filesharing;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.galbelio.filesharing.adapter.ContentArrayAdapter;
import com.galbelio.filesharing.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ContentListManager {
	private static final String TAG = ContentListManager.class.getSimpleName();

	/**
	 * Assigned from outside; the tasks and save methods read item count, state, URL and size from
	 * it and write item states back.
	 */
	public ContentArrayAdapter mAdapter = null;

	// Variables for downloading content
	public long mTotalDownloadImageSize = 0;
	/**
	 * Counts files handed to a save method in the current run; it is reset only by cancelSaving
	 * and onPostExecute.
	 */
	public int mTotalDownloadImageCount = 0;
	/**
	 * Bytes of the current file only, reset to 0 before each file; saveFileQF30 also uses it as
	 * the Range start offset when resuming.
	 */
	public long mDownloadedImageSize = 0;
	/**
	 * -1 means no file is being saved; otherwise it is the adapter position of the file in
	 * progress.
	 */
	private int mCurrentSavingFileIndex = -1;

	private Handler mHandler = null;

	/**
	 * The handler receives every progress and status message the tasks send.
	 */
	public ContentListManager(final Handler handler) {
		mHandler = handler;
		setTotalDownloadImageSize(0);
		setDownloadedImageSize(0);
		setCurrentSavingFileIndex(-1);
	}

	/**
	 * Static, so every instance shares it; cancelSaving, any failure, an interrupted pause and a
	 * full memory set it, and only the tasks' onPreExecute clears it.
	 */
	public static boolean mcancelsaving = false;

	/**
	 * <br>
	 * 다운로드 중인 파일 저장을 취소하는 함수
	 */
	public void cancelSaving() {
		Logger.e(TAG, "cancelSaving start!!!");
		// The flag is set first; the worker thread keeps running until its next check of the flag,
		// after its current read.
		mcancelsaving = true;
		mAdapter.notifyDataSetChanged();
		Logger.i("cancelSaving", "3--- size is  ---3");
		setTotalDownloadImageSize(0);
		setTotalDownloadImageCount(0);
		setDownloadedImageSize(0);
		setCurrentSavingFileIndex(-1);
	}

	public void stopImageLoader() {
		Logger.d(TAG, "stopImageLoader");
		// Both checks are needed because the adapter and its loader may be absent before content
		// is listed.
		if (mAdapter != null && mAdapter.mImageLoader != null) {
			mAdapter.mImageLoader.clearCache();
		}
	}

	public void SaveAllFileToPhone(final Context context) {
		// AsyncTask.execute must be called from the UI thread, where onPreExecute then runs.
		new SaveAllFileTaskQF30().execute(context);

	}

	/**
	 * <br>
	 * 사진파일을 저장하는 중에 총용량을 return하는 함수
	 * <br>
	 * 
	 * @return 총 용량을 return
	 */
	public long getTotalDownloadImageSize() {
		return mTotalDownloadImageSize;
	}

	/**
	 * <br>
	 * 사진파일을 저장하는 중에 총용량을 설정하는 함수
	 * <br>
	 * 
	 * @param totalDownloadImageSize
	 *            총 용량 ( 0 이상의 값)
	 */
	public void setTotalDownloadImageSize(final long totalDownloadImageSize) {
		// Negative values are ignored, so the counter never drops below 0; the other two count
		// setters follow the same rule.
		if (totalDownloadImageSize >= 0) {
			mTotalDownloadImageSize = totalDownloadImageSize;
		}
	}

	/**
	 * <br>
	 * 총 사진파일 개수를 return하는 함수
	 * <br>
	 * 
	 * @return 사진파일 총 개수
	 */
	public int getTotalDownloadImageCount() {
		return mTotalDownloadImageCount;
	}

	/**
	 * <br>
	 * 총 사진파일 개수를 설정하는 함수
	 * <br>
	 * 
	 * @param totalDownloadImageCount
	 *            ( 0 이상의 값)
	 */
	public void setTotalDownloadImageCount(final int totalDownloadImageCount) {
		if (totalDownloadImageCount >= 0) {
			mTotalDownloadImageCount = totalDownloadImageCount;
		}
	}

	/**
	 * <br>
	 * 다운로드 된 사진파일 사이즈
	 * <br>
	 * 
	 * @return 다운로드 된 사진파일 사이즈를 return
	 */
	public long getDownloadedImageSize() {
		return mDownloadedImageSize;
	}

	/**
	 * <br>
	 * 다운로드 된 사진파일 사이즈를 설정하는 함수
	 * <br>
	 * 
	 * @param downloadedImageSize
	 *            다운로드 사진파일 사이즈 ( 0 이상의 값)
	 */
	public void setDownloadedImageSize(final long downloadedImageSize) {
		if (downloadedImageSize >= 0) {
			mDownloadedImageSize = downloadedImageSize;
		}
	}

	/**
	 * <br>
	 * 다운로드 할 파일이름을 수정하는 함수
	 * <br>
	 * 
	 * @param file
	 *            item
	 * @param url
	 *            download할 파일 URL
	 * @return 저장될 파일의 전체 경로를 리턴한다.
	 */
	private String getdownloadFileName(final Item file, final String url) {
		String fileName = file.getTitle();
		Logger.d(TAG, "-=> getdownloadFileName fileName=" + fileName);
		Logger.d(TAG, "-=> getdownloadFileName url=" + url);

		// Add file extension if it does not have.
		if (!fileName.contains(".")) {
			// Any dot anywhere in the title suppresses this step, so a title such as "v1.2 shot"
			// gets no extension.
			String ext = Utils.getExtention(url.toLowerCase());
			if (ext != null && ext.length() > 0) {
				// For example, a title "photo" with derived extension "jpg" becomes "photo.jpg".
				fileName += "." + ext;
			}
		}

		// Keep only the last path component so the file stays in the storage folder
		fileName = new File(fileName).getName();

		// The full path is the default storage folder, a slash, and the name returned by
		// Utils.renameFile for that folder.
		return getCreatedFileName(Utils.renameFile(Utils.getDefaultStorage(), fileName));
	}

	private String getCreatedFileName(final String fileName) {
		return Utils.getDefaultStorage() + "/" + fileName;
	}

	private String mUrl = "";
	/**
	 * out is opened per file by the caller or by saveFile, while in and bis are opened by the save
	 * methods; the Timer thread may close and null in and bis at any time.
	 */
	HttpURLConnection connection = null;
	private FileOutputStream out = null;
	private InputStream in = null;
	private BufferedInputStream bis = null;

	/**
	 * Set true by the watchdog when a read stalls 3 seconds; startTimer and stopTimer clear it.
	 * saveFileQF30 returns it so the caller knows to retry.
	 */
	static boolean isBlocked = false;

	/**
	 * Precondition: out is already open on path. Returns true only when the watchdog fired, and
	 * the caller then calls again on the same out, appending the resumed bytes.
	 */
	private boolean saveFileQF30(final Context context, final String url, final String path, final int index) {

		mUrl = url;

		byte buf[] = new byte[4096];
		try {
			int nread;
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The first call sends "bytes=0-"; after 50000 bytes have been written, a retry sends
			// "bytes=50000-".
			connection.setRequestProperty("Range", "bytes=" + getDownloadedImageSize() + "-");
			connection.setDoInput(true);
			in = connection.getInputStream();
			bis = new BufferedInputStream(in, 8192);

			int i = 0;
			// getSize() must hold a decimal number; otherwise Long.parseLong throws
			// NumberFormatException, which no catch here handles.
			long interval = getProgressUpdateIntervalSize(Long.parseLong(mAdapter.getItem(index).getSize()));
			// Armed before the first read; if no read returns within 3000 ms, the timer closes in
			// and bis.
			startTimer();
			while ((nread = bis.read(buf)) >= 0) {
				stopTimer();
				if (!mcancelsaving) {
					setDownloadedImageSize(getDownloadedImageSize() + nread);
					setTotalDownloadImageSize(getTotalDownloadImageSize() + nread);

					// i counts messages sent during this call. With an interval of 81920, a
					// message goes out after the first chunk, then once the total passes 81920,
					// 163840, and so on. After a retry, i restarts at 0 while the offset does not,
					// so early chunks each send a message until i catches up.
					if (getDownloadedImageSize() > i * interval) {
						i++;
						mHandler.sendEmptyMessage(35);
					}

					// The chunk is written before the null checks, so bytes already read survive a
					// watchdog close that happens during the write.
					out.write(buf, 0, nread);

					// The timer closed the streams while blocked: resume from the current offset
					if(in == null) {
						connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setRequestProperty("Range", "bytes=" + getDownloadedImageSize() + "-");
						connection.setDoInput(true);
						in = connection.getInputStream();
					}

					// Rebuilt with the default buffer size, not the 8192 used for the first
					// stream.
					if(bis == null) {
						bis = new BufferedInputStream(in);
					}

					// Re-armed only after a chunk is fully handled, so the watchdog measures the
					// wait for the next read.
					startTimer();
				} else {
					break;
				}
			}

			out.flush();
			// The success path runs only when the loop ended because the stream reached its end.
			if (!mcancelsaving) {
				mHandler.sendEmptyMessage(35);

				// set the item state to STATE_SAVED
				mAdapter.getItem(index).setItemState(3);

				// Notify that an image is just saved
				String mimetype = Utils.getMimetype(path);

				// Registers the finished file with the media store; the callback does nothing.
				MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimetype },
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} else {
				// On cancel, the item returns to state 2 and all three streams are closed and
				// nulled, so the caller's later close of out is skipped.
				Logger.d(TAG, "STATE_CHECKED index : " + index);
				// set the item state to STATE_CHECKED
				mAdapter.getItem(index).setItemState(2);

				if (bis != null) {
					bis.close();
					bis = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}

				if (out != null) {
					Logger.d(TAG, "out close 01");
					out.close();
					out = null;
				}
			}
			// Reached only when the loop ends without an exception.
			stopTimer();
		} catch (final FileNotFoundException e) {
			mcancelsaving = true;
			Logger.d(TAG, "FileNotFoundException");
			e.printStackTrace();
		} catch (final MalformedURLException e) {
			mcancelsaving = true;
			Logger.d(TAG, "MalformedURLException");
			e.printStackTrace();
		} catch (final IOException e) {
			// An IOException while isBlocked is true came from the watchdog closing the stream, so
			// the run is not cancelled and the caller retries; any other IOException cancels the
			// whole run.
			if (!isBlocked) {
				mcancelsaving = true;
			}
			Logger.d(TAG, "IOException 01");
			e.printStackTrace();
		} catch (final NullPointerException e) {
			mcancelsaving = true;
			Logger.d(TAG, "NullPointerException");
			e.printStackTrace();
		} finally {
			// A partial file is deleted only on cancel; after a watchdog retry it is kept so the
			// resumed bytes append to it.
			if (mcancelsaving) {
				final File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}

			// Closes without nulling; the next call opens fresh streams before reading.
			try {
				if (bis != null) {
					bis.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e2) {
				Logger.d(TAG, "IOException 02");
				e2.printStackTrace();
			}
		}

		// After a normal end, stopTimer has left this false, so the caller's retry loop stops.
		return isBlocked;
	}

	/**
	 * Opens its own output, sends no Range header and uses no watchdog. It throws I/O failures to
	 * the caller, which cancels the run and deletes the file.
	 */
	private boolean saveFile(final Context context, final String url, final String path, final int index) throws MalformedURLException, IOException {
		byte buf[] = new byte[4096];

		int nread;
		try {
			// Truncates any existing file at path.
			out = new FileOutputStream(path);

			in = new URL(url).openStream();
			bis = new BufferedInputStream(in, 8192);

			int i = 0;
			long interval = getProgressUpdateIntervalSize(Long.parseLong(mAdapter.getItem(index).getSize()));

			// The flag is checked after each read, so on cancel the chunk just read is never
			// written.
			while ((nread = bis.read(buf)) >= 0 && !mcancelsaving) {
				setDownloadedImageSize(getDownloadedImageSize() + nread);
				setTotalDownloadImageSize(getTotalDownloadImageSize() + nread);

				if (getDownloadedImageSize() > i * interval) {
					i++;
					mHandler.sendEmptyMessage(35);
				}

				out.write(buf, 0, nread);
			}

			// Unlike saveFileQF30, this final message is sent even when the save was cancelled.
			mHandler.sendEmptyMessage(35);

			out.flush();
			if (!mcancelsaving) {

				// set the item state to STATE_SAVED
				mAdapter.getItem(index).setItemState(3);

				// Notify that an image is just saved
				String mimetype = Utils.getMimetype(path);

				MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimetype },
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} else {
				// set the item state to STATE_CHECKED
				mAdapter.getItem(index).setItemState(2);

				if (bis != null) {
					bis.close();
					bis = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}

				if (out != null) {
					out.close();
					out = null;
				}
				// A cancelled download leaves no partial file behind.
				new File(path).delete();
			}

		} finally {
			// On the cancel path these fields are already null, so nothing is closed twice.
			if (bis != null) {
				bis.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}

		// Always false, so the caller's retry loop runs saveFile only once.
		return false;
	}

	public int getCurrentSavingFileIndex() {
		return mCurrentSavingFileIndex;
	}

	/**
	 * No range check; -1 is the idle value written by the constructor and resets.
	 */
	public void setCurrentSavingFileIndex(final int currentSavingFileIndex) {
		mCurrentSavingFileIndex = currentSavingFileIndex;
	}

	/**
	 * Same per-item loop as SaveAllFileTaskQF30 but always uses saveFile; it also closes the
	 * shared streams when cancelled.
	 */
	private class SaveAllFileTask extends AsyncTask<Context, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared on the UI thread before doInBackground starts, so a cancel left from the
			// previous run does not stop this one.
			mcancelsaving = false;

			mHandler.sendEmptyMessage(34);
		}

		@Override
		protected Void doInBackground(final Context... params) {
			// Only the byte total is reset here; the file count was reset when the previous run
			// ended.
			setTotalDownloadImageSize(0);

			// Items are visited in adapter order, and the flag is checked before each item.
			for (int i = 0; (i < mAdapter.getCount()) && !mcancelsaving; i++) {
				final Item content = mAdapter.getItem(i);

				if (content.getItemState() == 2 && !mcancelsaving) {
					final String url = content.getRes();
					final String filePath = getdownloadFileName(content, url);

					// Set before the download so the UI can tell which row is in progress.
					setCurrentSavingFileIndex(i);

					Logger.d(TAG, filePath + " : " + url);

					if (filePath != null) {
						setTotalDownloadImageCount(getTotalDownloadImageCount() + 1);

						try {
							// An interrupt sets the cancel flag, so the save that follows stops
							// after its first read and no later item is started.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							mcancelsaving = true;
							e.printStackTrace();
						}


						try {
							// 시작오프셋 변경
							setDownloadedImageSize(0);
							// 시작
							saveFile(params[0], url, filePath, i);
						}  catch (final MalformedURLException e) {
							mcancelsaving = true;
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
							e.printStackTrace();
						} catch (final IOException e) {
							mcancelsaving = true;
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
							e.printStackTrace();
						}

						// Checked after each file; a full memory stops the run and sends code 21.
						if (Utils.isMemoryFull()) {
							mcancelsaving = true;
							mHandler.sendEmptyMessage(21);
						}

					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Code 38 is always sent; code 4 only when neither this class nor FileSharing recorded
			// a cancel, and FileSharing.mCancel is cleared either way.
			mHandler.sendEmptyMessage(38);

			if (!mcancelsaving && !FileSharing.mCancel) {
				mHandler.sendEmptyMessage(4);
				FileSharing.mCancel = false;
			} else {
				FileSharing.mCancel = false;
			}

			// Resetting here leaves the counters at 0 and the index at -1 for the next run.
			setTotalDownloadImageSize(0);
			setTotalDownloadImageCount(0);
			setDownloadedImageSize(0);
			setCurrentSavingFileIndex(-1);

		}

		@Override
		protected void onCancelled() {
			// Runs on the UI thread instead of onPostExecute when the task is cancelled.
			FileSharing.mCancel = false;

			try {
				if (bis != null) {
					bis.close();
					bis = null;
				}

				if (in != null) {
					in.close();
					in = null;
				}
				if (out != null) {
					out.close();
					out = null;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			super.onCancelled();
		}

	}

	/**
	 * Handles the output stream itself so that watchdog retries in saveFileQF30 append to one open
	 * file.
	 */
	private class SaveAllFileTaskQF30 extends AsyncTask<Context, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mcancelsaving = false;
			mHandler.sendEmptyMessage(34);
		}

		@Override
		protected Void doInBackground(final Context... params) {
			setTotalDownloadImageSize(0);

			for (int i = 0; (i < mAdapter.getCount()) && !mcancelsaving; i++) {
				final Item content = mAdapter.getItem(i);

				if (content.getItemState() == 2 && !mcancelsaving) {
					final String url = content.getRes();
					final String filePath = getdownloadFileName(content, url);

					setCurrentSavingFileIndex(i);

					Logger.d(TAG, filePath + " : " + url);

					if (filePath != null) {
						setTotalDownloadImageCount(getTotalDownloadImageCount() + 1);

						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							mcancelsaving = true;
							e.printStackTrace();
						}

						// Resets the per-file offset so the first Range request starts at byte 0.
						setDownloadedImageSize(0);

						try {
							// If the file cannot be created, the cancel flag is set and the run
							// ends after this item.
							out = new FileOutputStream(filePath);
						}  catch (final FileNotFoundException e) {
							mcancelsaving = true;
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
							e.printStackTrace();
						}
						// The resumable path is used only when the preconnected SSID is non-null
						// and contains one of the two markers.
						if (FileSharing.mPreconnectedSsid != null && (FileSharing.mPreconnectedSsid.contains("QF30") || FileSharing.mPreconnectedSsid.contains("EX2"))) {
							boolean restart = false;

							// Retry while the download was interrupted by a blocked read
							do {
								// Each repeat resumes at getDownloadedImageSize(); the loop ends
								// when the call reports no stall or when the run is cancelled.
								restart = saveFileQF30(params[0], url, filePath, i);		// 저장 시작 함수
								if (!restart) {
									break;
								}
								Logger.d(TAG, "mcancelsaving : " + mcancelsaving);
							} while (!mcancelsaving);
						} else {
							boolean restart = false;
							try {
								do {
									// saveFile always returns false, so this body runs once.
									restart = saveFile(params[0], url, filePath, i);		// 저장 시작 함수
									if (!restart) {
										break;
									}
									Logger.d(TAG, "mcancelsaving : " + mcancelsaving);
								} while (!mcancelsaving);
							}  catch (final MalformedURLException e) {
								mcancelsaving = true;
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
								e.printStackTrace();
							} catch (final IOException e) {
								mcancelsaving = true;
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
								e.printStackTrace();
							}
						}

						// close
						try {
							// Closed here after all retries; a cancelled saveFileQF30 has already
							// nulled it.
							if (out != null) {
								Logger.d(TAG, "out close 01");
								out.close();
								out = null;
							}
						} catch (IOException e) {
							Logger.d(TAG, "IOException 04");
							e.printStackTrace();
						}

						// Same full-memory stop as in SaveAllFileTask, sending code 21.
						if (Utils.isMemoryFull()) {
							mcancelsaving = true;
							mHandler.sendEmptyMessage(21);
						}

					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// Same completion handling as SaveAllFileTask: code 38 always, code 4 only without a
			// cancel.
			mHandler.sendEmptyMessage(38);

			if (!mcancelsaving && !FileSharing.mCancel) {
				mHandler.sendEmptyMessage(4);
				FileSharing.mCancel = false;
			} else {
				FileSharing.mCancel = false;
			}

			setTotalDownloadImageSize(0);
			setTotalDownloadImageCount(0);
			setDownloadedImageSize(0);
			setCurrentSavingFileIndex(-1);

		}
	}

	/**
	 * Interval grows linearly from 80 KB for files under 1 MB to 800 KB at 100 MB and above; the
	 * slope (819200-81920)/(104857600-1048576) is taken as a double, since it is below 1.
	 */
	private long getProgressUpdateIntervalSize(final long size) {
		// Example: a 50 MB file (52428800 bytes) gives 81920 + 372363.6, truncated to 454283,
		// minus 7447, which is 446836 bytes.
		final long KEY =  1024;		// 공통 변수, 1.0 => 1024.0 (factor)
		long INTERVAL_SIZE = 80;	// Initialize in KB
		INTERVAL_SIZE *= KEY;		// Initialize in Byte

		final long MAX_INTERVAL_SIZE = 800 * KEY; // initialize in Byte

		long ret = INTERVAL_SIZE;

		// less than 1MB
		if (size < 1 * KEY * KEY) {
			ret = INTERVAL_SIZE;
		}
		// Less than 100 MB
		else if (size < 100 * KEY * KEY) {
			ret = INTERVAL_SIZE;
			// The slope is 737280 / 103809024, about 0.0071, and must stay a double because
			// integer division would make it 0.
			final double unit = (double) (MAX_INTERVAL_SIZE - INTERVAL_SIZE) / (100 * KEY * KEY - 1 * KEY * KEY);

			ret += size * unit;
			// Whole-number arithmetic gives 1048576 × 737280 / 103809024 = 7447, so a 1 MB file
			// yields 89367 − 7447 = 81920, matching the lower band.
			ret -= 1 * KEY * KEY * (MAX_INTERVAL_SIZE - INTERVAL_SIZE) / (100 * KEY * KEY - 1 * KEY * KEY);

		}
		// 100 MB or more
		else {
			ret = MAX_INTERVAL_SIZE;
		}

		Logger.d(TAG, "intervalSize : " + ret + " fileSize : " + size);

		return ret;
	}

	// Timer
	private TimerTask mTimer;
	/**
	 * A single Timer thread runs every watchdog; each startTimer makes a new TimerTask because a
	 * TimerTask cannot be scheduled twice.
	 */
	private Timer timer = new Timer();

	/**
	 * Must be paired with stopTimer after each read; saveFileQF30 follows this order.
	 */
	private void startTimer() {
		Logger.d(TAG, "startTimer");
		mTimer = new TimerTask() {

			@Override
			public void run() {
				Logger.d(TAG, "Blocking....");
				// Set before the streams are closed, so the IOException the closing may cause in
				// the worker is treated as a stall rather than a cancel.
				isBlocked = true;

				try {
					if (bis != null) {
						bis.close();
						bis = null;
					}
					if (in != null) {
						in.close();
						in = null;
					}
				} catch (IOException e) {
					Logger.d(TAG, "IOException 03");
					e.printStackTrace();
				}

			}
		};

		// Cleared before scheduling, so a flag left from an earlier stall does not carry into the
		// new read.
		isBlocked = false;
		timer.schedule(mTimer, 3000);
	}

	private void stopTimer() {
		Logger.d(TAG, "stopTimer");
		isBlocked = false;
		// mTimer must already have been created by startTimer; cancelling keeps the watchdog from
		// firing after a read that returned in time.
		mTimer.cancel();
	}

}
