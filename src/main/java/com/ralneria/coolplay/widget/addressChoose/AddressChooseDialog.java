/*
 * Shows a bottom-sheet picker with three linked wheels for province, city and area, filled from a
 * province.json asset parsed with Gson. The constructor loads the data and seeds the city and area
 * lists from the first province's first city. Each wheel gets an adapter holding a reference to
 * its own list. The change listeners rewrite the city and area lists in place and reattach the
 * adapters so the wheels redraw, while the province, city and area fields track the current names.
 * Confirm hands those three names to the registered listener. When showArea is false, the area
 * wheel is hidden.
 */
package com.ralneria.coolplay.widget.addressChoose;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jzxiang.pickerview.adapters.AbstractWheelTextAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.wheel.OnWheelChangedListener;
import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.GetJsonDataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddressChooseDialog extends BottomSheetDialog {

  @BindView(R.id.wv_province)
  WheelView wv_province;
  @BindView(R.id.wv_city)
  WheelView wv_city;
  @BindView(R.id.wv_area)
  WheelView wv_area;
  private AddressChooseInterface addressChooseListener;
  private AddressTextAdapter provinceAdapter;
  private AddressTextAdapter cityAdapter;
  private AddressTextAdapter areaAdapter;
  //当前的省
  private String province;
  //当前的市
  private String city;
  //当前的区
  private String area;
  //省份列表
  private ArrayList<Province> provinceList = new ArrayList<>();
  //城市列表
  private ArrayList<Province.CityBean> cityList = new ArrayList<>();
  //地区列表
  private ArrayList<Address> areaList = new ArrayList<>();
  private PickerConfig config;
  /**
   * Fixed at construction; when false the area wheel is hidden and the city listener skips
   * refilling the area list.
   */
  private boolean showArea = true;

  public AddressChooseDialog(Context context, Boolean showArea) {
    super(context, R.style.BottomDialog);
    // Must be stored before init, because the adapters built during init take this context.
    this.context = context;
    this.showArea = showArea;
    init();
  }

  public void setAddressChooseListener(AddressChooseInterface addressChooseListener) {
    this.addressChooseListener = addressChooseListener;
  }

  Context context;

  private void init() {
    setContentView(R.layout.fragment_address_choose_dialog);
    ButterKnife.bind(this);
    if (!showArea) {
      wv_area.setVisibility(View.GONE);
    }
    initData();
  }

  private void initData() {
    // Data must be loaded before the adapters are created so the wheels start on the first
    // province, its first city and that city's areas.
    getOptionData();
    config = new PickerConfig();
    config.mWheelTVSize = 16;
    initProvince();
    initCity();
    initArea();
    initListener();
  }

  private void initProvince() {
    provinceAdapter = new AddressTextAdapter(context, provinceList);
    provinceAdapter.setConfig(config);
    wv_province.setVisibleItems(8);
    wv_province.setViewAdapter(provinceAdapter);
    wv_province.setCurrentItem(0);
    // Only the province wheel wraps around; the city and area wheels stop at their ends.
    wv_province.setCyclic(true);
    if (provinceList.size() != 0) {
      province = provinceList.get(0).getName();
    }
  }

  private void initCity() {
    cityAdapter = new AddressTextAdapter(context, cityList);
    cityAdapter.setConfig(config);
    wv_city.setVisibleItems(8);
    wv_city.setViewAdapter(cityAdapter);
    wv_city.setCurrentItem(0);
    if (cityList.size() != 0) {
      city = cityList.get(0).getName();
    }
  }

  private void initArea() {
    areaAdapter = new AddressTextAdapter(context, areaList);
    areaAdapter.setConfig(config);
    wv_area.setVisibleItems(8);
    wv_area.setViewAdapter(areaAdapter);
    wv_area.setCurrentItem(0);
    if (areaList.size() != 0) {
      area = areaList.get(0).getName();
    }
  }

  private void initListener() {

    wv_province.addChangingListener(new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        Province selectedProvince = provinceList.get(wheel.getCurrentItem());
        province = selectedProvince.getName();
        // The list is refilled in place because cityAdapter holds this same list object, so
        // assigning a new list would leave the wheel showing the old cities. Reattaching the
        // adapter below forces the redraw.
        cityList.clear();
        cityList.addAll(selectedProvince.getCityList());
        areaList.clear();
        // A province change always selects its first city and resets the city wheel to index 0.
        city = cityList.get(0).getName();
        wv_city.setViewAdapter(cityAdapter);
        wv_city.setCurrentItem(0);

        // If the first city has no areas, areaList stays empty, no area is chosen and the wheel
        // is redrawn empty.
        if (showArea) {
          if (cityList.size() != 0) {
            List<String> areas = cityList.get(0).getArea();
            area = null;
            if (areas != null && areas.size() != 0) {
              areaList.clear();
              for (String areaName : areas) {
                areaList.add(new Address(areaName));
              }
              area = areaList.get(0).getName();
            }
            wv_area.setViewAdapter(areaAdapter);
            wv_area.setCurrentItem(0);
          }
        }
      }
    });

    wv_city.addChangingListener(new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // For example, turning the wheel to index 2 selects cityList.get(2); its area names are
        // wrapped as Address items and area becomes the first of them.
        Province.CityBean selectedCity = cityList.get(wheel.getCurrentItem());
        city = selectedCity.getName();
        areaList.clear();

        List<String> areas = selectedCity.getArea();
        // Without areas, the list is left empty, no area is chosen and the wheel is redrawn empty.
        if (showArea && areas != null && areas.size() != 0) {
          for (String areaName : areas) {
            areaList.add(new Address(areaName));
          }
          area = areaList.get(0).getName();
          wv_area.setViewAdapter(areaAdapter);
          wv_area.setCurrentItem(0);
        } else if (showArea) {
          area = null;
          wv_area.setViewAdapter(areaAdapter);
        }
      }
    });

    wv_area.addChangingListener(new OnWheelChangedListener() {
      @Override
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the name is tracked here; no list changes when the area wheel turns.
        Address selectedArea = areaList.get(wheel.getCurrentItem());
        area = selectedArea.getName();
      }
    });
  }

  @OnClick(R.id.tv_confirm)
  void confirm() {
    // area may be null when the chosen city has no areas. The dialog closes whether or not a
    // listener is set.
    if (addressChooseListener != null) {
      addressChooseListener.pickAddress(province, city, area);
    }
    dismiss();
  }

  @OnClick(R.id.tv_cancel)
  void cancelClick() {
    dismiss();
  }

  //解析本地的省市区数据
  private void getOptionData() {
    //  获取json数据
    String jsonData = new GetJsonDataUtil().getJson(getContext(), "province.json");
    Gson gson = new Gson();
    Type type = new TypeToken<List<Province>>() {
    }.getType();
    provinceList.addAll(parseData(jsonData));
    // 更新数据
    cityList.addAll(provinceList.get(0).getCityList());
    for (String areaName :  cityList.get(0).getArea()) {
      areaList.add(new Address(areaName));
    }
  }


  /**
   * Each array element is converted on its own. If any step throws, the exception is printed and
   * the provinces parsed so far are returned: an invalid third element yields a two-item list, and
   * unparseable text yields an empty one.
   */
  public ArrayList<Province> parseData(String result) {//Gson 解析
    ArrayList<Province> detail = new ArrayList<>();
    try {
      JSONArray data = new JSONArray(result);
      Gson gson = new Gson();
      for (int i = 0; i < data.length(); i++) {
        Province entity = gson.fromJson(data.optJSONObject(i).toString(), Province.class);
        detail.add(entity);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return detail;
  }

  public interface AddressChooseInterface {
    /**
     * 选择地址
     *
     * @param province 省
     * @param city     市
     * @param area     区
     */
    void pickAddress(String province, String city, String area);
  }


  /**
   * Reads its count and labels straight from the list it was given, so it reflects in-place
   * changes to that list once reattached to its wheel.
   */
  private class AddressTextAdapter<T> extends AbstractWheelTextAdapter {

    ArrayList<Address> list;

    protected AddressTextAdapter(Context context, ArrayList<Address> list) {
      super(context);
      this.list = list;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
      return super.getItem(index, convertView, parent);
    }

    @Override
    public int getItemsCount() {
      return list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
      return list.get(index).getName();
    }
  }

}
