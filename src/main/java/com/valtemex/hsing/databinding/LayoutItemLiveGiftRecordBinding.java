package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveGiftRecord;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_item_live_gift_record, one row of the gift record list: the sender's avatar
 * and name, the gift image and count, the time and the status text.
 */
public abstract class LayoutItemLiveGiftRecordBinding extends ViewDataBinding {
  public final ImageView giftImage;

  public final HSingTextXView giftCount;

  public final ImageView leftAvatar;

  public final HSingTextXView nameText;

  public final HSingTextXView rightStatus;

  public final HSingTextXView timeText;

  protected LiveGiftRecord mGiftRecord;

  protected LayoutItemLiveGiftRecordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView giftImage, HSingTextXView giftCount, ImageView leftAvatar,
      HSingTextXView nameText, HSingTextXView rightStatus, HSingTextXView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.giftImage = giftImage;
    this.giftCount = giftCount;
    this.leftAvatar = leftAvatar;
    this.nameText = nameText;
    this.rightStatus = rightStatus;
    this.timeText = timeText;
  }

  public abstract void setGiftRecord(LiveGiftRecord giftRecord);

  /**
   * The adapter's name for setGiftRecord.
   */
  public void setRecord(LiveGiftRecord record) {
    setGiftRecord(record);
  }
}
