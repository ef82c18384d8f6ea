/*
 * Lets the user pick a sub-zone and returns it to the caller as an activity result. onCreate reads
 * the current name from extra_name, builds the list, shows a loading view and asks ZoneViewModel
 * for zones. The observer on that result either fills the adapter or shows the no-data view. The
 * adapter's onZoneSelected callback passes the tapped SubZone to returnSelectedZone, which sets
 * RESULT_OK and finishes.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.RecyclerLoadingBinding2;
import com.quavovo.hsing.adapter.SwitchZoneAdapter;
import com.quavovo.hsing.model.SubZone;
import com.quavovo.hsing.model.SwitchZone;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.mvvm.viewmodels.ZoneViewModel;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SpaceItemDecoration;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

public final class SwitchZoneActivity extends BasicActivity implements SwitchZoneAdapter.SwitchZoneCallback<SwitchZone> {
   private RecyclerLoadingBinding2 binding;
   /**
    * Created in the constructor, so never null; each non-empty result is appended, and the whole
    * list is given to the adapter.
    */
   private List<SwitchZone> zoneList;
   private SwitchZoneAdapter zoneAdapter;
   /**
    * Name from extra_name; null when the caller sends none.
    */
   private String currentZoneName;
   private ZoneViewModel viewModel;

   /**
    * Gives the adapter the caller's current zone name through setSelectedSubZone. Runs only at the
    * end of onCreate, so later changes to currentZoneName are not pushed to the adapter.
    */
   private final void applyZoneFilter() {
      if (this.zoneAdapter != null) {
         this.zoneAdapter.setSelectedSubZone(this.currentZoneName);
      }

   }

   /**
    * The caller reads extra_id and extra_name.
    */
   private final void returnSelectedZone(int id, String name) {
      Intent intent = new Intent();
      intent.putExtra("extra_id", id);
      intent.putExtra("extra_name", name);
      // The result data is set before finish, so the caller receives both the code and the extras.
      this.setResult(RESULT_OK, intent);
      this.finish();
   }

   /**
    * Id and name are taken from the tapped SubZone and handed to returnSelectedZone, which ends
    * this screen.
    */
   @Override
   public void onZoneSelected(SubZone zone) {
      Integer zoneId;
      if (zone != null) {
         zoneId = zone.getId();
      } else {
         zoneId = null;
      }

      int id = zoneId;
      String name;
      if (zone != null) {
         name = zone.getName();
      } else {
         name = null;
      }

      this.returnSelectedZone(id, name);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.binding = DataBindingUtil.setContentView(this, R.layout.activity_switch_zone);
      ToolbarHelper.setBackTitle(this.getToolbar(), this, ResourceHelper.getInstance().getString(R.string.zone), this.clickListener);
      this.currentZoneName = this.getIntent().getStringExtra("extra_name");
      // Constructed with this activity, which receives its selection callbacks.
      this.zoneAdapter = new SwitchZoneAdapter(this);
      // Each binding step re-reads the field and checks it and the RecyclerView for null, so a
      // missing view skips that step instead of throwing.
      RecyclerLoadingBinding2 viewBinding = this.binding;
      RecyclerView recyclerView;
      if (viewBinding != null) {
         recyclerView = viewBinding.recyclerView;
         if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
         }
      }

      viewBinding = this.binding;
      if (viewBinding != null) {
         recyclerView = viewBinding.recyclerView;
         if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
         }
      }

      viewBinding = this.binding;
      if (viewBinding != null) {
         recyclerView = viewBinding.recyclerView;
         if (recyclerView != null) {
            // Spacing values are given in dp and converted to pixels by ScreenUtil.dpToPx.
            recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(7.0F), ScreenUtil.dpToPx(7.0F), ScreenUtil.dpToPx(6.0F), ScreenUtil.dpToPx(6.0F), 3));
         }
      }

      viewBinding = this.binding;
      if (viewBinding != null) {
         recyclerView = viewBinding.recyclerView;
         if (recyclerView != null) {
            recyclerView.setAdapter(this.zoneAdapter);
         }
      }

      // Scoped to this activity through ViewModelProvider, so the same instance is returned across
      // configuration changes.
      this.viewModel = new ViewModelProvider(this).get(ZoneViewModel.class);
      viewBinding = this.binding;
      LoadingDialogView loadingView;
      if (viewBinding != null) {
         loadingView = viewBinding.loadingView;
         if (loadingView != null) {
            // Shown before the request; the observer hides it on every result, whether empty or
            // not.
            loadingView.show();
         }
      }

      ZoneViewModel zoneViewModel = this.viewModel;
      if (zoneViewModel != null) {
         // The request is sent before the observer is attached; its answer arrives through
         // getZoneListResult.
         zoneViewModel.requestZoneList();
      }

      zoneViewModel = this.viewModel;
      if (zoneViewModel != null) {
         SingleLiveEvent zoneListResult = zoneViewModel.getZoneListResult();
         if (zoneListResult != null) {
            // A non-empty list is appended to zoneList rather than replacing it, so repeated
            // results accumulate. A null or empty list hides the list and shows the no-data view.
            zoneListResult.observe(this, new Observer<List<SwitchZone>>() {
               @Override
               public final void onChanged(List<SwitchZone> list) {
                  RecyclerLoadingBinding2 currentBinding = SwitchZoneActivity.this.binding;
                  if (currentBinding != null) {
                     LoadingDialogView loading = currentBinding.loadingView;
                     if (loading != null) {
                        loading.hide();
                     }
                  }

                  if (list != null && list.size() != 0) {
                     List<SwitchZone> zones = SwitchZoneActivity.this.zoneList;
                     if (zones != null) {
                        zones.addAll(list);
                     }

                     currentBinding = SwitchZoneActivity.this.binding;
                     if (currentBinding != null) {
                        NoDataView2 noDataView = currentBinding.noDataView;
                        if (noDataView != null) {
                           noDataView.hide();
                        }
                     }

                     currentBinding = SwitchZoneActivity.this.binding;
                     if (currentBinding != null) {
                        ViewGroup listView = currentBinding.recyclerView;
                        if (listView != null) {
                           listView.setVisibility(View.VISIBLE);
                        }
                     }

                     SwitchZoneAdapter adapter = SwitchZoneActivity.this.zoneAdapter;
                     if (adapter != null) {
                        // Passes the accumulated list, not just this result's items.
                        adapter.setItems(SwitchZoneActivity.this.zoneList);
                     }
                  } else {
                     currentBinding = SwitchZoneActivity.this.binding;
                     if (currentBinding != null) {
                        ViewGroup listView = currentBinding.recyclerView;
                        if (listView != null) {
                           listView.setVisibility(View.GONE);
                        }
                     }

                     currentBinding = SwitchZoneActivity.this.binding;
                     if (currentBinding != null) {
                        NoDataView2 noDataView = currentBinding.noDataView;
                        if (noDataView != null) {
                           noDataView.show();
                        }
                     }
                  }

               }
            });
         }
      }

      this.applyZoneFilter();
   }

   /**
    * Runs before onCreate, so zoneList exists before any result arrives.
    */
   public SwitchZoneActivity() {
      this.zoneList = new ArrayList<>();
   }
}
