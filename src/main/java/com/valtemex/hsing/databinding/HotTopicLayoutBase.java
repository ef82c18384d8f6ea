/*
 * Declares the five views of a hot topic row and the HotTopic they display, and leaves writing
 * values into them to a subclass through setTopic. The constructor only stores the views. mTopic
 * stays null until setTopic runs, and it is protected so the implementing class can store and read
 * it.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.model.HotTopic;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_search_hot_topic_list: one HotTopic shown as its rank, "#" mark, topic text,
 * fire icon and heat number.
 */
public abstract class HotTopicLayoutBase extends ViewDataBinding {
  public final ImageView ivFire;

  public final HSingTextXView topicText;

  public final HSingTextXView hotNumText;

  public final HSingTextXView tvSharp;

  public final HSingTextXView rankText;

  protected HotTopic mTopic;

  protected HotTopicLayoutBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivFire, HSingTextXView topicText, HSingTextXView hotNumText, HSingTextXView tvSharp,
      HSingTextXView rankText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivFire = ivFire;
    this.topicText = topicText;
    this.hotNumText = hotNumText;
    this.tvSharp = tvSharp;
    this.rankText = rankText;
  }

  public abstract void setTopic(HotTopic topic);
}
