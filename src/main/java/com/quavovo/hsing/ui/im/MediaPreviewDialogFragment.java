/*
 * Full-screen dialog that lets the user swipe through the picker's files one at a time and toggle
 * each one's selection. The constructor takes the file list, the current selection and the
 * starting index. onCreateView inflates the layout and calls loadFragments, which builds one photo
 * or video page per file and then sets up the pager. Page changes refresh the select button from
 * selectedFiles, and taps on it add or remove the current file after the limit checks, reporting
 * the whole list through SelectionListener.
 */
package com.quavovo.hsing.ui.im;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FileEntity;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览对话框
 */
public class MediaPreviewDialogFragment extends DialogFragment implements View.OnClickListener {
    private View rootView, clickArea;
    private ImageView backButton;
    private HSingTextXView selectButton;
    private RTLSupportViewPager viewPager;
    private RtlFragmentPagerAdapter pagerAdapter;
    /**
     * Both lists are the caller's own references, so adding or removing here changes the list the
     * caller passed in.
     */
    private List<FileEntity> allFiles, selectedFiles;
    private int currentPosition;
    private SelectionListener selectionListener;
    private ArrayList<Fragment> fragments;

    // 构造函数，初始化时接收所有文件列表、已选择的文件列表以及当前显示的文件索引
    public MediaPreviewDialogFragment(List<FileEntity> allFiles, List<FileEntity> selectedFiles, int currentPosition) {
        this.allFiles = allFiles;
        this.selectedFiles = selectedFiles;
        this.currentPosition = currentPosition;
        // A null selection is replaced with an empty list so the size checks and loops below need
        // no null tests.
        if (this.selectedFiles == null) {
            this.selectedFiles = new ArrayList<FileEntity>();
        }
    }

    // 查找某个文件在已选择列表中的索引
    private int indexOfSelected(FileEntity fileEntity) {
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getId() == fileEntity.getId()) {
                return i;
            }
        }
        return -1;
    }

    // 设置ViewPager及其适配器
    private void setupPager() {
        // Page index matches the allFiles index because loadFragments creates exactly one fragment
        // per file in order.
        pagerAdapter = new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the file the user tapped; currentPosition must be a valid allFiles index, since
        // updateSelectState reads that entry.
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateSelectState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Called once here because the starting item does not necessarily fire onPageSelected, so
        // the button would otherwise not reflect the opening file.
        updateSelectState();
    }

    // 检查文件是否满足选择限制（如大小、时长等）
    private boolean checkPickLimit(FileEntity fileEntity) {
        if (fileEntity.getType() == 0) {
            if (fileEntity.getSize() > IMFunsInputView.maxImageSize) {
                CustomToast.showTextRes(getActivity(), R.string.media_image_pick_limit_tip);
                return false;
            }
        } else {
            // Unlike the activity's check, videos with a reported size of zero or less are also
            // refused here.
            if (fileEntity.getDuration() > IMFunsInputView.maxVideoDuration || fileEntity.getSize() > IMFunsInputView.maxVideoSize || fileEntity.getSize() <= 0) {
                CustomToast.showTextRes(getActivity(), R.string.media_video_pick_limit_tip);
                return false;
            }
        }
        return true;
    }

    // 从已选列表中移除文件
    private void removeSelected(FileEntity fileEntity) {
        for (FileEntity selectedFileEntity : selectedFiles) {
            if (selectedFileEntity.getId() == fileEntity.getId()) {
                selectedFiles.remove(selectedFileEntity);
                break;
            }
        }
    }

    // 更新选择按钮的状态
    private void updateSelectState() {
        // Marks the button as selected when the file on screen is in selectedFiles, matched by id.
        int indexofSelect = indexOfSelected(allFiles.get(currentPosition));
        if (indexofSelect > -1) {
            selectButton.setSelected(true);
        } else {
            selectButton.setSelected(false);
        }
    }

    // 设置选择监听器
    public void setOnSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    // 选择监听器接口，用于响应媒体文件选择的变化
    public interface SelectionListener {
        void onSelectionChanged(List<FileEntity> selectedFiles);
    }

    // 加载并创建Fragment
    public void loadFragments() {
        // An empty list leaves the pager without an adapter.
        if (allFiles == null || allFiles.size() == 0) return;
        fragments = new ArrayList<>();
        for (int i = 0; i < allFiles.size(); i++) {
            FileEntity fileEntity = allFiles.get(i);
            if (fileEntity.getType() == 1) {
                VideoPreviewFragment fragment = new VideoPreviewFragment(fileEntity.getPath());
                fragments.add(fragment);
            } else {
                PhotoPreviewFragment fragment = new PhotoPreviewFragment(fileEntity.getPath());
                fragments.add(fragment);
            }
        }
        // The first call builds the pager; later calls keep the adapter and tell it the fragments
        // changed.
        if (pagerAdapter == null) {
            setupPager();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back || viewId == R.id.v_click_area) {
            dismiss();
        } else if (viewId == R.id.tv_select) {
            // The selection rule applies to the file now on screen, taken from currentPosition.
            FileEntity fileEntity = allFiles.get(currentPosition);
            if (!checkPickLimit(fileEntity)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            int indexofSelect = indexOfSelected(fileEntity);
            if (indexofSelect > -1) {
                selectButton.setSelected(false);
                removeSelected(fileEntity);
            } else {
                // Here the cap is a fixed 9 files, with the toast showing that number.
                if (selectedFiles.size() >= 9) {
                    CustomToast.showText(getActivity(), TextUtil.format(ResourceHelper.getInstance().getString(R.string.media_pick_tip),9));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                selectButton.setSelected(true);
                selectedFiles.add(fileEntity);
            }
            // The listener gets the whole updated list after every successful add or remove.
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedFiles);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_media_preview, null);
        viewPager = rootView.findViewById(R.id.mRTLSupportViewPager);
        clickArea = rootView.findViewById(R.id.v_click_area);
        backButton = rootView.findViewById(R.id.iv_back);
        selectButton = rootView.findViewById(R.id.tv_select);
        selectButton.setText(HSingApplication.getResString(R.string.pick_media_btn));
        backButton.setOnClickListener(this);
        clickArea.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        // Runs last because setupPager needs viewPager, and updateSelectState needs selectButton,
        // both assigned above.
        loadFragments();
        return rootView;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        ToolbarHelper.setTranslucentStatus(getDialog().getWindow());
        StatusBarUtils.setStatusBarMode(getDialog().getWindow(),false);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dim flag is set but with amount 0, so the window behind is not darkened; with
        // match-parent width and height the dialog fills the screen.
        attributes.dimAmount = 0.0F;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.width = width;
        attributes.height = height;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
