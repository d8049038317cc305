/*
 * Shows recent files as a RecyclerView of groups, one row per entry of a map whose key list gives
 * a time label, a folder path and a file type, and whose value list holds the group's file paths
 * at index 1. setData copies the map and flattens it into mEntryList, which onBindViewHolder reads
 * by position. Each row fills an ExpandGridView through its own RecentFileAdapter and can fold or
 * unfold with a spring animation. Row headers are resolved by a setFolderAndType task given to
 * DataLoader, which hands its result to a Handler and caches it in a static map. Selection state
 * lives in TimeLineUtils, and the Context is cast to FileMgrActivity and BaseActivity, so it must
 * be both.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import zte.com.cn.filer.AlertDialog.RecentSourceConfirmDialogFragment;
import zte.com.cn.filer.ui.ExpandGridView;
import zte.com.cn.filer.ui.ViewHeightProperty;
import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.StartDragUtils;
import zte.com.cn.filer.utils.StatisticsInterface;
import zte.com.cn.filer.utils.TimeLineUtils;
import zte.com.cn.filer.utils.gallary.LoadBitmapJobDrawable;

public class RecentFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	public static final String TAG = "RecentFileAdapter";
	/**
	 * Shared loader that receives the header lookup tasks queued by setFolderAndType.
	 */
	private DataLoader mDataLoader ;
	/**Recent data*/
	LinkedHashMap<ArrayList<String> , ArrayList<ArrayList>> mRecentFilesData = new LinkedHashMap<ArrayList<String> , ArrayList<ArrayList>>();

	public Context mContext;
	private int mItemResId;
	/**
	 * Entries of mRecentFilesData in map order, so row position i binds the i-th entry; rebuilt
	 * only in setData.
	 */
	ArrayList<Map.Entry> mEntryList = new ArrayList<Map.Entry>();

    /**保存每个section的index*/
	ArrayList<Integer> mSectionIndexList = new ArrayList<Integer>();
	/**
	 * Running section counter: it is incremented when a bound row's time label differs from the
	 * previous row's, and its value is appended to mSectionIndexList on each bind.
	 */
	int mSectionIndex = 0;
	private OnStartSelectListener mOnStartSelectListener;
	private OnRecentMenuItemClickListener mOnRecentMenuItemClickListener;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Positions, not keys, of the rows the user unfolded; cleared in setData because positions may
	 * then point at other groups.
	 */
	private ArrayList<Integer> mExpandedList = new ArrayList<Integer>();
	/**
	 * Paddings and spacings are read once from dimension resources in the constructor and reused
	 * on every bind.
	 */
	private int mPicGridPadding = 0;
	private int mGridViewPadding = 0;
    private int mTimeItemPadding = 0;
    private int mItemsPadding = 0;
    private int mFilePadding = 0;
    private int mFileBottomPadding = 0;
	/**
	 * Header cache shared by every adapter instance. It is keyed by the key list, and ArrayList
	 * equality compares contents, so any row with the same time label, folder and type reuses an
	 * already resolved icon and title.
	 */
	private static Map<ArrayList<String>, RecentTitleInfo> mRecentTitleInfoMap = new HashMap<>();
	public float mSlideOffSet = 1f;
	/**
	 * Set only when FileUtils.isSupportNikeName() is true; the header task skips nickname lookup
	 * while it is null.
	 */
	private NickName mNickName;

	/**
	 * The layout manager is kept so the fold animation can scroll the row while its grid shrinks.
	 */
	public RecentFragmentAdapter(Context context,LinearLayoutManager linearLayoutManager) {
		super();
		mContext = context;
		mItemResId=R.layout.recent_list_item;
		mPicGridPadding = mContext.getResources().getDimensionPixelSize(R.dimen.pic_grid_padding);
		mGridViewPadding = mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_gridview_padding);
        mTimeItemPadding = mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_card_padding);
        mItemsPadding = mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_card_padding);
        mFilePadding = mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_card_file_list_paddingleft);
        mFileBottomPadding = mContext.getResources().getDimensionPixelSize(R.dimen.mfvc_card_file_list_paddingbottom);
		mDataLoader = DataLoader.getInstance();
		mLinearLayoutManager = linearLayoutManager;
		if (FileUtils.isSupportNikeName()) {
			mNickName = NickName.getInstance();
		}
	}

	/**
	 * Rebinds every row; with select mode off, the bind hides the group checkboxes and shows the
	 * folder menu button again.
	 */
	public void SelectedModeExit() {
		notifyDataSetChanged();
	}

	/**
	 * Called from a file long click just before select mode is switched on.
	 */
	public interface OnStartSelectListener {
		void onStartSelect();
	}

	public void setStartSelectListener(OnStartSelectListener listener) {
		mOnStartSelectListener = listener;
	}

    /**
     * Popup menu callbacks: the block-all call gets the row's folder path (key index 1), and the
     * block-file call gets the row's whole value list.
     */
    public interface OnRecentMenuItemClickListener {
        void onMenuBlockAllClick(String folderPath);// all file from a same folder will be hidden.
        void onMenuBlockFileClick(ArrayList<ArrayList> files);
    }

    public void setRecentMenuItemClickListener(OnRecentMenuItemClickListener listener) {
        mOnRecentMenuItemClickListener = listener;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type inflates the same row layout, and each new holder builds its own inner
		// RecentFileAdapter.
		View convertView = LayoutInflater.from(mContext).inflate(mItemResId, null);
		return new MyViewHolder(convertView);
	}


	@Override
	public int getItemCount() {
		// One row per group; an empty map gives zero rows.
		if (mRecentFilesData.size() == 0) {
			return 0;
		}
		return mRecentFilesData.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Footer holders get no binding; other holders are bound only while the position lies
		// inside mEntryList.
		if ( holder instanceof FootViewHolder) {
		} else if (mEntryList.size() >= 0 && position < mEntryList.size()) {
			final MyViewHolder vh = (MyViewHolder) holder;
			// The tag lets code holding the item view get back to its holder.
			vh.itemView.setTag(vh);
			// Key index 0 is the time label, 1 the folder path and 2 the file type as a decimal
			// string; files index 1 is the group's list of paths.
			final ArrayList keys = (ArrayList) mEntryList.get(position).getKey();
			final ArrayList files = (ArrayList) mEntryList.get(position).getValue();
			final ArrayList<String> filePathList = (ArrayList<String>) files.get(1);
			setFolderAndType(keys, vh);

			// Only the last row shows noEarlierLayout; every other row hides it, which also resets
			// views bound earlier.
			if (position == getItemCount() - 1 && position >= 0) {
				vh.noEarlierLayout.setVisibility(View.VISIBLE);
			} else {
				vh.noEarlierLayout.setVisibility(View.GONE);
			}

			// In select mode a header click selects or clears the whole group. If all its paths
			// are already selected they are removed; if not, they are removed first and then
			// added, so no path is listed twice. For example, with the group [a, b] and only a
			// selected, the result has a and b once each. Outside select mode the click opens
			// DirActivity at the folder path.
			vh.folderTypeTitleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TimeLineUtils.getSelectMode()) {
						vh.allCheckbox.toggle();
						if (TimeLineUtils.getSelectedList().containsAll(filePathList)) {
							TimeLineUtils.getSelectedList().removeAll(filePathList);
						} else {
							TimeLineUtils.getSelectedList().removeAll(filePathList);
							TimeLineUtils.getSelectedList().addAll(filePathList);
						}
						((FileMgrActivity)mContext).updateActionModeTitle();
						((FileMgrActivity)mContext).updateActionModeMenu();
						// The inner adapter is refreshed so each file's own checkbox matches the
						// new selection.
						vh.recentFileAdapter.notifyDataSetChanged();
					} else {
						Intent mIntent = new Intent(mContext, DirActivity.class);
						mIntent.setAction("android.intent.action.RUN");
						mIntent.putExtra("dir_path_init", (String) keys.get(1));
						mIntent.putExtra(DirActivity.class.getName(), "");
						mContext.startActivity(mIntent);
					}
				}
			});
			// The popup menu is inflated again on each click of the folder button and anchored to
			// it.
			vh.enterFolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popupMenu = new PopupMenu(mContext, vh.enterFolder);
					Menu menu = popupMenu.getMenu();
					MenuInflater menuInflater = popupMenu.getMenuInflater();
					menuInflater.inflate(R.menu.recent_item_menu, menu);
					popupMenu.show();
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.recent_item_menu_view_all:
									Intent mIntent = new Intent(mContext, DirActivity.class);
									mIntent.setAction("android.intent.action.RUN");
									mIntent.putExtra("dir_path_init", (String) keys.get(1));
									mIntent.putExtra(DirActivity.class.getName(), "");
									mContext.startActivity(mIntent);
									return true;
								case R.id.recent_item_menu_block_file:
									// The type string is 1-based, so type "3" reads mTitleIds[2];
									// that label goes with the statistics event.
									StatisticsInterface.sendEvent(null, "event_folder_source_menu_click", "hide_this_item_menu", mContext.getString(FileClassAdapter.mTitleIds[Integer.valueOf((String)keys.get(2))-1]));
									if (mOnRecentMenuItemClickListener != null) {
										mOnRecentMenuItemClickListener.onMenuBlockFileClick(files);
									}
									return true;
								case R.id.recent_item_menu_block_all:
									StatisticsInterface.sendEvent(null, "event_folder_source_menu_click", "folder_source_menu_item", "ACTION_ITEM_HIDE_FILES");

                                    // The toast text uses vh.appName as it is when the menu item
                                    // is chosen, which the header task fills in.
                                    final String message = mContext.getString(R.string.recent_source_confirm_toast,vh.appName);
                                    // With the confirm setting on, folder blocking and the toast
                                    // happen only in the dialog's confirm callback; with it off,
                                    // they happen at once.
                                    if (FileMgrConfig.getInstance().getShowRecentSourceConfirm()) {
                                        RecentSourceConfirmDialogFragment dialog = new RecentSourceConfirmDialogFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("app_name", vh.appName);
                                        dialog.setArguments(bundle);
                                        dialog.show(((BaseActivity)mContext).getSupportFragmentManager(),mContext.getString(R.string.manage_hidden_file_sources));
                                        dialog.setConfirmCallback(new RecentSourceConfirmDialogFragment.ConfirmCallback() {
                                            @Override
                                            public void OnConfirmListener() {
                                                if (mOnRecentMenuItemClickListener != null) {
                                                    mOnRecentMenuItemClickListener.onMenuBlockAllClick((String) keys.get(1));
                                                }
                                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        if (mOnRecentMenuItemClickListener != null) {
                                            mOnRecentMenuItemClickListener.onMenuBlockAllClick((String) keys.get(1));
                                        }
                                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                    }
									return true;
								default:
									return false;
							}
						}
					});
				}
			});

			// The checkbox show animation runs only when the box changes from GONE to visible, so
			// rebinding a row that already shows it does not replay the animation.
			if (TimeLineUtils.getSelectMode()) {
				if (vh.allCheckbox.getVisibility() == View.GONE) {
					vh.allCheckbox.setVisibility(View.VISIBLE);
					Animation checkboxAnimation = AnimationUtils.loadAnimation(mContext,R.anim.checkbox_show_animation);
					vh.allCheckbox.startAnimation(checkboxAnimation);
				}
				// Checked only when every path of the group is in the selected list; an empty
				// group counts as fully selected because containsAll of an empty list is true.
				if (TimeLineUtils.getSelectedList().containsAll(filePathList)) {
					vh.allCheckbox.setChecked(true);
				} else {
					vh.allCheckbox.setChecked(false);
				}
				vh.enterFolder.setVisibility(View.GONE);
			} else {
				vh.allCheckbox.setVisibility(View.GONE);
				vh.enterFolder.setVisibility(View.VISIBLE);
			}
			// A time title is shown on the first row and wherever the label differs from the
			// previous row's, so neighbouring groups with the same label share one title. The zero
			// padding set here lasts only when row 0 is also the last row, because the block below
			// overwrites it otherwise.
			if (position == 0) {
				mSectionIndexList.add(mSectionIndex); // add first one
				vh.timeTitle.setText((String) keys.get(0));
				vh.timeLayout.setVisibility(View.VISIBLE);
				vh.itemView.setPadding(0, 0, 0, 0);
			} else {
				final ArrayList Prevkeys = (ArrayList) mEntryList.get(position - 1).getKey();
				if (!((String)keys.get(0)).equals(Prevkeys.get(0))) {
					// Pre-increment so the row that starts a new label records the next section
					// number.
					mSectionIndexList.add(++mSectionIndex);
					vh.timeTitle.setText((String) keys.get(0));
					vh.timeLayout.setVisibility(View.VISIBLE);
				} else {
					mSectionIndexList.add(mSectionIndex);
					vh.timeLayout.setVisibility(View.GONE);
				}
			}

			// mark section bottom
			if (position < mEntryList.size() - 1) {
				// A row whose next row has another time label gets mTimeItemPadding, and other
				// rows get mItemsPadding; both are read from the same dimension in the
				// constructor. The last row keeps whatever padding it already had.
				final ArrayList Postkeys = (ArrayList) mEntryList.get(position + 1).getKey();
				if (!((String)keys.get(0)).equals(Postkeys.get(0))) {
					vh.itemView.setPadding(0, 0, 0, mTimeItemPadding);
				} else {
					vh.itemView.setPadding(0, 0, 0, mItemsPadding);
				}
			}

			// An image group with more than one file uses the configured column count with
			// spacing; a single image gets one column with no spacing. The fold bar appears when
			// the count is above columns times PICTURE_EXPAND_ROWS_NUMBER: with 4 columns and a
			// row limit of 2, 9 images show it and 8 do not.
			if (((String) keys.get(2)).equals(Integer.toString(TimeLineUtils.TYPE_IMAGE))) {
				if (((ArrayList<String>) files.get(1)).size() > 1) {
					vh.filesGridView.setNumColumns(TimeLineUtils.getInstance().getPicNumColumns());
					vh.filesGridView.setHorizontalSpacing(mPicGridPadding);
					vh.filesGridView.setVerticalSpacing(mPicGridPadding);
					vh.filesGridView.setPadding(mGridViewPadding,0,mGridViewPadding,mGridViewPadding);
				} else {
					vh.filesGridView.setNumColumns(1);
					vh.filesGridView.setHorizontalSpacing(0);
					vh.filesGridView.setVerticalSpacing(0);
					vh.filesGridView.setPadding(mGridViewPadding,0,mGridViewPadding,mGridViewPadding);
				}

				if (((ArrayList<String>) files.get(1)).size() > TimeLineUtils.getInstance().getPicNumColumns() * TimeLineUtils.PICTURE_EXPAND_ROWS_NUMBER) {
					vh.expandLayout.setVisibility(View.VISIBLE);
					if (mExpandedList.contains(position)) {
						vh.expandImage.setImageResource(R.drawable.expand_less);
						vh.expandText.setText(R.string.expand_less);
					} else {
						vh.expandImage.setImageResource(R.drawable.expand_more);
						// The unfold label is formatted with the group's total file count.
						String expand_all = mContext.getString(R.string.expand_all,filePathList.size());
						vh.expandText.setText(expand_all);
					}
					vh.expandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				} else {
					vh.expandLayout.setVisibility(View.GONE);
				}
			} else {
				// Other file types are laid out as a one-column list with file padding; the fold
				// bar appears only when the group has more than OTHERS_EXPAND_ROWS_NUMBER files.
				vh.filesGridView.setNumColumns(1);
				vh.filesGridView.setHorizontalSpacing(0);
				vh.filesGridView.setVerticalSpacing(0);
				vh.filesGridView.setPadding(mFilePadding, 0, mFilePadding, mFileBottomPadding);
				if (((ArrayList<String>) files.get(1)).size() > TimeLineUtils.OTHERS_EXPAND_ROWS_NUMBER) {
					vh.expandLayout.setVisibility(View.VISIBLE);
					if (mExpandedList.contains(position)) {
						vh.expandImage.setImageResource(R.drawable.expand_less);
						vh.expandText.setText(R.string.expand_less);
					} else {
						vh.expandImage.setImageResource(R.drawable.expand_more);
						String expand_all = mContext.getString(R.string.expand_all,filePathList.size());
						vh.expandText.setText(expand_all);
					}
					vh.expandText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				} else {
					vh.expandLayout.setVisibility(View.GONE);
				}
			}

			// The inner adapter is told whether this position is unfolded, and the grid is asked
			// to lay out again so its height follows.
			if (mExpandedList.contains(position)) {
				vh.recentFileAdapter.setExpand(true);
				vh.filesGridView.requestLayout();
			} else {
				vh.recentFileAdapter.setExpand(false);
				vh.filesGridView.requestLayout();
			}
			// The grid's tag holds the key list its adapter was last built for. With the same keys
			// the data is only updated, except for an image group moving between one file and
			// several (for example 1 to 3, but not 3 to 5), which builds the adapter again because
			// those two cases use different grid setups above. Different keys always rebuild the
			// adapter and set a new tag.
			int fileType = Integer.valueOf((String) keys.get(2));
			if (vh.filesGridView.getTag() != null && vh.filesGridView.getTag().equals(keys)) {
				if (fileType == TimeLineUtils.TYPE_IMAGE) {
					if (vh.recentFileAdapter.getCount() != filePathList.size() && (vh.recentFileAdapter.getCount() == 1 || filePathList.size() == 1)) {
						vh.recentFileAdapter.initAdapter(files, Integer.valueOf((String) keys.get(2)));
						vh.filesGridView.setAdapter(vh.recentFileAdapter);
						vh.filesGridView.setTag(keys);
					} else {
						vh.recentFileAdapter.updateData(files);
						vh.recentFileAdapter.notifyDataSetChanged();
					}
				} else {
					vh.recentFileAdapter.updateData(files);
					vh.recentFileAdapter.notifyDataSetChanged();
				}
			} else {
				vh.recentFileAdapter.initAdapter(files, Integer.valueOf((String) keys.get(2)));
				vh.filesGridView.setAdapter(vh.recentFileAdapter);
				vh.filesGridView.setTag(keys);
			}
			// The heights and visible rectangles are measured before any state changes so both
			// animation branches start from the grid's current size and screen position.
			vh.expandLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int orgHeight = vh.filesGridView.getHeight();
					final Rect globalRect = new Rect();
					vh.filesGridView.getGlobalVisibleRect(globalRect);
					final Rect windowRect  = new Rect();
					v.getWindowVisibleDisplayFrame(windowRect);
					// Folding: the spring ends at the folded height. When part of the grid is
					// off-screen, targetHeight becomes the visible height plus the folded height.
					// For example, full height 1000, visible 400 and folded 300 give 700.
					if (mExpandedList.contains(position)) {
						mExpandedList.remove(Integer.valueOf(position));
						vh.expandImage.setImageResource(R.drawable.expand_more);
						String expand_all = mContext.getString(R.string.expand_all,filePathList.size());
						vh.expandText.setText(expand_all);
						final int endHeight = vh.recentFileAdapter.getFoldedHeight();
						int targetHeight = orgHeight;
						if (globalRect.bottom-globalRect.top < orgHeight) {
							targetHeight = globalRect.bottom-globalRect.top + endHeight;
						}
						final SpringAnimation animation = new SpringAnimation(vh.filesGridView, new ViewHeightProperty(targetHeight), endHeight);
						animation.getSpring().setStiffness(900f);
						animation.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
						animation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
							@Override
							public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
								vh.filesGridView.getLayoutParams().height = (int) value;
								vh.filesGridView.requestLayout();
								if (globalRect.bottom-globalRect.top < orgHeight) {
									int totalDist = globalRect.bottom-globalRect.top+endHeight;
									float percent = 1-(totalDist-value)/(totalDist-endHeight);
									int scrollDist = (int)(percent*endHeight);
									mLinearLayoutManager.scrollToPositionWithOffset(position, -scrollDist);
								}
							}
						});
						animation.start();
						vh.filesGridView.setExpanding(true);
						// The inner adapter's fold flag is cleared only when the spring ends, so
						// all items stay in place until the shrink finishes.
						animation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
							@Override
							public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float v, float v1) {
								vh.filesGridView.setExpanding(false);
								vh.recentFileAdapter.setExpand(false);
							}
						});
					} else {
						// Unfolding: the flag is set first so all items show while the grid grows.
						// The target is capped at the space below the grid. For example, a height
						// of 400 wanting 1200, with 300 px below the grid, ends at 700.
						mExpandedList.add(position);
						vh.expandImage.setImageResource(R.drawable.expand_less);
						vh.expandText.setText(R.string.expand_less);
						vh.recentFileAdapter.setExpand(true);
						int targetHeight = vh.recentFileAdapter.getExpandedHeight(orgHeight);
						if (targetHeight-orgHeight > windowRect.bottom-globalRect.bottom) {
							targetHeight = windowRect.bottom + orgHeight - globalRect.bottom;
						}
						final SpringAnimation animation = new SpringAnimation(vh.filesGridView, new ViewHeightProperty(orgHeight), targetHeight);
						animation.getSpring().setStiffness(900f);
						animation.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
						animation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
							@Override
							public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
								vh.filesGridView.getLayoutParams().height = (int) value;
								vh.filesGridView.requestLayout();
							}
						});
						animation.start();
						// setExpanding brackets the spring in both branches and is cleared by the
						// end listener.
						vh.filesGridView.setExpanding(true);
						animation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
							@Override
							public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float v, float v1) {
								vh.filesGridView.setExpanding(false);
							}
						});
					}
					vh.expandText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				}
			});
			// A file click in select mode toggles that path, updates its checkbox and the group
			// checkbox, and refreshes the action mode; outside select mode it opens the file.
			vh.recentFileAdapter.setOnClickListener(new RecentFileAdapter.OnClickListener() {
				@Override
				public void onClick(View v, String path) {
					if (TimeLineUtils.getSelectMode()) {
						if (TimeLineUtils.getSelectedList().contains(path)) {
							TimeLineUtils.removeSelectedList(path);
							vh.recentFileAdapter.setCheckBoxVisibility(v,false);
						} else {
							TimeLineUtils.setSelectedList(path);
							vh.recentFileAdapter.setCheckBoxVisibility(v,true);
						}
						if (TimeLineUtils.getSelectedList().containsAll(filePathList)) {
							vh.allCheckbox.setChecked(true);
						} else {
							vh.allCheckbox.setChecked(false);
						}
						((FileMgrActivity)mContext).updateActionModeTitle();
						((FileMgrActivity)mContext).updateActionModeMenu();
					} else {
						((FileMgrActivity)mContext).openFile(path);
					}
				}
			});

			// In select mode, a long press only on an already selected file starts a drag that
			// carries the whole selected list. Outside select mode it notifies the listener, turns
			// select mode on with this file selected, and rebinds every row so the checkboxes
			// appear.
			vh.recentFileAdapter.setOnLongClickListener(new RecentFileAdapter.OnLongClickListener() {
				@Override
				public void onLongClick(View v, String path) {
					if (TimeLineUtils.getSelectMode()) {
						if (TimeLineUtils.getSelectedList().contains(path)) {
							ImageView dragIcon = (ImageView) v.findViewById(R.id.file_list_icon);
							StartDragUtils.getInstance().initDrag(v, TimeLineUtils.getSelectedList(), dragIcon, path, vh.filesGridView.getDeviceId());
						}
					} else {
						if (mOnStartSelectListener != null) {
							mOnStartSelectListener.onStartSelect();
						}
						TimeLineUtils.setSelectMode(true);
						TimeLineUtils.setSelectedList(path);
						((FileMgrActivity)mContext).updateActionModeTitle();
						((FileMgrActivity)mContext).updateActionModeMenu();
						notifyDataSetChanged();
					}
				}
			});
			// A drag started by the grid's own gesture looks up the path at the grid's position in
			// the inner adapter; this position parameter hides the row position.
			vh.filesGridView.setOnStartDragListener(new ExpandGridView.OnStartDragListener() {
				@Override
				public void onStartDrag(int position, View v) {
					ImageView dragIcon = (ImageView) v.findViewById(R.id.file_list_icon);
					StartDragUtils.getInstance().initDrag(v, TimeLineUtils.getSelectedList(), dragIcon, vh.recentFileAdapter.getPath(position), vh.filesGridView.getDeviceId());
				}
			});
		}
	}

	/**
	 * The icon is replaced only when drawableForItem returns a new drawable; an existing loader
	 * drawable is updated in place.
	 */
	public void setIcon(String path, long lastModified, ImageView icon, boolean drawNinePatch) {
		Drawable drawable= icon.getDrawable();
		drawable = drawableForItem(path,lastModified, drawable, drawNinePatch);
		if (icon.getDrawable() != drawable) {
			icon.setImageDrawable(drawable);
		}
	}

	/**
	 * An existing LoadBitmapJobDrawable is reused and pointed at the new path and time, and a new
	 * one is made for any other drawable, including null.
	 */
	public Drawable drawableForItem(final String path, final long lastModified, Drawable orig, boolean drawNinePatch) {
		LoadBitmapJobDrawable d;
		if (orig != null && orig instanceof LoadBitmapJobDrawable) {
			d = (LoadBitmapJobDrawable) orig;
		} else {
			d = new LoadBitmapJobDrawable();
		}
		d.setMediaItem(path, lastModified, drawNinePatch);
		return d;
	}

	/**
	 * Each position is its own view type, so RecyclerView pools holders by position and a holder
	 * is only ever bound to the position it was created for.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}


	/**
	 * Item ids equal positions, so an id follows the row slot and not the group after setData.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}


	/** data */
	public void setData(LinkedHashMap<ArrayList<String>, ArrayList<ArrayList>> data) {
		// The clone is shallow: later changes to the caller's map do not change the rows, but the
		// key and value lists are shared with the caller. Unfolded positions are dropped before
		// everything is rebound.
		mRecentFilesData.clear();
		mEntryList.clear();
        mExpandedList.clear();
		mRecentFilesData = (LinkedHashMap)data.clone();
		for (Map.Entry entry: mRecentFilesData.entrySet()) {
			mEntryList.add(entry);
		}
		notifyDataSetChanged();
	}

	/** Get All data count*/
	public int getAllDataCount() {
		// Adds up the path list sizes of all groups; for example, groups of 3 and 5 files give 8.
		int allDataCount = 0;
		for (Map.Entry<ArrayList<String>, ArrayList<ArrayList>> entry : mRecentFilesData.entrySet()) {
			ArrayList<String> filePathList = (ArrayList<String>) entry.getValue().get(1);
			allDataCount += filePathList.size();
		}
		return allDataCount;
	}

	/**
	 * A cached header is applied field by field, and null fields leave the holder's current icon
	 * or text as they are. Without a cache entry, a lookup task is queued for this key list and
	 * holder.
	 */
	private void setFolderAndType(ArrayList<String> keys, MyViewHolder myViewHolder) {
		if (mRecentTitleInfoMap.containsKey(keys)) {
			RecentTitleInfo info = mRecentTitleInfoMap.get(keys);
			if (info.getIcon() != null) {
				myViewHolder.folderIcon.setImageDrawable(info.getIcon());
			}

			if (info.getTitleInfo() != null) {
				myViewHolder.folderTitle.setText(info.getTitleInfo());
			}

			if (info.getAppName() != null) {
				myViewHolder.appName = info.getAppName();
			}

			if (info.getFileTypeInfo() != null) {
				myViewHolder.folderFileType.setText(info.getFileTypeInfo());
			}
		} else {
			mDataLoader.addExecuteTask(new setFolderAndType(keys, myViewHolder));
		}
	}

	/**
	 * Each holder creates its inner RecentFileAdapter once, and binding reuses it; appName is
	 * filled by the header lookup and read by the block-all menu item.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		LinearLayout timeLayout;
		ExpandGridView filesGridView;
		TextView timeTitle;
		TextView folderTitle;
		View folderTypeLayout;
		ImageView folderIcon;
		RelativeLayout expandLayout;
		ImageView expandImage;
		TextView expandText;
		CheckBox allCheckbox;
		ImageView enterFolder;
		RecentFileAdapter recentFileAdapter;
		LinearLayout noEarlierLayout;
		View folderTypeTitleLayout;
		TextView folderFileType;
		String appName;

		public MyViewHolder(View view) {
			super(view);
			timeLayout = (LinearLayout) view.findViewById(R.id.recent_time_title_layout);
			timeTitle = (TextView) view.findViewById(R.id.recent_time_title);
			filesGridView = (ExpandGridView) view.findViewById(R.id.recent_files_gridview);
			folderTitle = (TextView) view.findViewById(R.id.folder_title);
			folderTypeLayout = (View) view.findViewById(R.id.folder_type_layout);
			folderIcon = (ImageView) view.findViewById(R.id.folder_icon);
			expandLayout = (RelativeLayout) view.findViewById(R.id.expand_layout);
			expandImage = (ImageView) expandLayout.findViewById(R.id.expand_imageview);
			expandText = (TextView) expandLayout.findViewById(R.id.expand_textview);
			allCheckbox = (CheckBox) view.findViewById(R.id.all_checkbox);
			enterFolder = (ImageView) view.findViewById(R.id.enter_folder);
			recentFileAdapter = new RecentFileAdapter(mContext);
			noEarlierLayout = (LinearLayout) view.findViewById(R.id.no_file_layout);
			folderTypeTitleLayout = (View) view.findViewById(R.id.folder_type_title_layout);
			folderFileType = (TextView) view.findViewById(R.id.folder_file_type);
		}
	}

	class FootViewHolder extends RecyclerView.ViewHolder {

		public FootViewHolder(View view) {
			super(view);
		}

	}

	/**
	 * Looks up a row header from its key list and sends the icon, title, app name and type label
	 * to its Handler, which updates the holder given at construction.
	 */
	public class setFolderAndType implements Runnable {
		private ArrayList<String> mKeys;
		private MyViewHolder mViewHolder;

		public setFolderAndType(ArrayList<String> keys, MyViewHolder vh) {
			this.mKeys = keys;
			mViewHolder = vh;
		}

		@Override
		public void run() {
			try {
				Message msg = Message.obtain();
				Drawable drawable = null;
				// The title defaults to the folder's last path part.
				File file = new File(mKeys.get(1));
				String folderTitle = file.getName();
				// If the path maps to a package, that app's icon and label replace the defaults; a
				// failed lookup is printed and the folder name and default icon stay.
				String packageName = DownloadUtils.getInstance().getPackageName(mKeys.get(1));
				if (packageName != null) {
					try {
						PackageManager pm = mContext.getApplicationContext().getPackageManager();
						PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
						ApplicationInfo applicationInfo = packageInfo.applicationInfo;
						drawable = applicationInfo.loadIcon(pm);
						folderTitle = applicationInfo.loadLabel(pm).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (drawable == null) {
					drawable = mContext.getDrawable(R.drawable.listicon_folder);
				}
				// The phone and SD card root paths get fixed names. Any other title is replaced by
				// a non-empty nickname found under its lower-case form, using Locale.US so case
				// folding does not depend on the device language.
				if (mKeys.get(1).equals(StorageDevice.getPhonePath())) {
					folderTitle = mContext.getString(R.string.name_phone);
				} else if(StorageDevice.getSDPath()!=null && mKeys.get(1).equals(StorageDevice.getSDPath())) {
					folderTitle = mContext.getString(R.string.name_sd);
				} else if (mNickName != null) {
					String nickName = mNickName.getNickName(folderTitle.toLowerCase(Locale.US));
					if (!TextUtils.isEmpty(nickName)){
						folderTitle = nickName;
					}
				}
				// Same 1-based type lookup as the menu: type "1" reads mTitleIds[0].
				String folderTypeInfo = mContext.getString(FileClassAdapter.mTitleIds[Integer.valueOf(mKeys.get(2))-1]);
				if (drawable != null) {
					msg.obj = drawable;
				}
				Bundle data = new Bundle();
				if (folderTitle != null) {
					data.putString("title", folderTitle);
				}
				// The app name sent is the final title, so it may be an app label, a storage name,
				// a nickname or the folder name.
				if (folderTitle != null) {
					data.putString("app_name", folderTitle);
				}
				if (folderTypeInfo != null) {
					data.putString("type", folderTypeInfo);
				}
				msg.setData(data);

				// Any exception in the lookup is printed and dropped, so no message is sent and
				// the header keeps its current content.
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The Handler is created with the task, while the row is being bound, so it uses that
		 * thread's Looper and handleMessage updates the views there.
		 */
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg != null) {
					RecentTitleInfo info = new RecentTitleInfo();
					if (msg.obj != null) {
						Drawable drawable = (Drawable) msg.obj;
						mViewHolder.folderIcon.setImageDrawable(drawable);
						info.setIcon(drawable);
					}

					if (msg.getData() != null) {
						String folderTitle = (String) msg.getData().get("title");
						String appName = (String) msg.getData().get("app_name");
						String folderTypeInfo = (String) msg.getData().get("type");
						mViewHolder.folderTitle.setText(folderTitle);
						mViewHolder.appName = appName;
						mViewHolder.folderFileType.setText(folderTypeInfo);
						info.setTitleInfo(folderTitle);
						info.setAppName(appName);
						info.setFileTypeInfo(folderTypeInfo);
					}
					// Each handled message is cached under the key list, so later binds of the
					// same group skip the lookup.
					mRecentTitleInfoMap.put(mKeys, info);
				}
			}
		};
	}

}
