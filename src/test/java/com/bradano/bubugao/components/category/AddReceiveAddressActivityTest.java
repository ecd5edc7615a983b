/*
 * Drives the receive-address list and edit screens against the backend and checks the results both
 * on screen and in the backend's "addresses" array. Each test starts from a fresh backend with
 * user 10001 logged in; the click, back, item and text helpers come from
 * EditBookOrderActivityTest, where click returns the Intent a screen started. The tests cover
 * adding, editing, setting a default, deleting, returning a chosen address to an order, and
 * requests the server refuses.
 */
package com.bradano.bubugao.components.category;

import static com.bradano.bubugao.components.category.EditBookOrderActivityTest.back;
import static com.bradano.bubugao.components.category.EditBookOrderActivityTest.click;
import static com.bradano.bubugao.components.category.EditBookOrderActivityTest.item;
import static com.bradano.bubugao.components.category.EditBookOrderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.bradano.bubugao.R;
import com.bradano.bubugao.TestApp;
import com.bradano.bubugao.adapter.BaseRvAdapter;
import com.bradano.bubugao.adapter.ReceiveAddressAdapter;
import com.bradano.bubugao.components.mine.setting.Setting2Activity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddReceiveAddressActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        TestApp.login("10001");
    }

    /** From the settings: add an address through the region chain, update it, make it the default, delete the other. */
    @Test
    public void addUpdateDefaultAndDeleteFromSettings() throws Exception {
        Activity settings = TestApp.open(Setting2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Setting2Activity.class));
        Activity list = TestApp.open(AddReceiveAddressActivity.class, click(settings, R.id.tvAddress));
        // User 10001 starts with one seeded address.
        assertEquals(1, count(list));

        Intent toAdd = click(list, R.id.tv_add_address);
        Activity add = TestApp.open(UpdateReceiveAddressActivity.class, toAdd);
        ((Spinner) add.findViewById(R.id.sp_province)).setSelection(1);
        TestApp.run(200);
        ((Spinner) add.findViewById(R.id.sp_district)).setSelection(1);
        TestApp.run(200);
        fill(add, "李雷", "13900000003", "中关村大街1号");
        add.findViewById(R.id.tvSaveAddress).performClick();
        TestApp.settle();
        back(list, toAdd, add);
        assertEquals(2, count(list));
        // The new address is added after the seeded one, at index 1.
        JsonObject added = addresses().get(1).getAsJsonObject();
        assertEquals("北京市 北京市 海淀区 中关村大街1号", added.get("province").getAsString() + " " + added.get("city").getAsString() + " "
                + added.get("district").getAsString() + " " + added.get("daddr").getAsString());
        // addressId holds the province, city and district region ids, comma-separated in that
        // order.
        assertEquals("3,31,312", added.get("addressId").getAsString());

        item(list, R.id.listReceive, 1).findViewById(R.id.tv_update_address).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started.
        Intent toUpdate = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        Activity update = TestApp.open(UpdateReceiveAddressActivity.class, toUpdate);
        ((EditText) update.findViewById(R.id.et_user_name)).setText("韩梅梅");
        update.findViewById(R.id.tvSaveAddress).performClick();
        TestApp.settle();
        back(list, toUpdate, update);
        // "added" is the object held from before the edit, so these checks rely on the backend
        // changing that object in place.
        assertEquals("韩梅梅", added.get("cname").getAsString());
        // Only the name was edited, so the region ids and the district stay the same.
        assertEquals("3,31,312 海淀区", added.get("addressId").getAsString() + " " + added.get("district").getAsString());
        assertEquals("韩梅梅", text(item(list, R.id.listReceive, 1), R.id.tv_receive_name));

        item(list, R.id.listReceive, 1).findViewById(R.id.rb_default_address).performClick();
        TestApp.settle();
        assertEquals("1", added.get("dflag").getAsString());
        // After the default changes, the reloaded list puts the default address first.
        assertEquals("韩梅梅", text(item(list, R.id.listReceive, 0), R.id.tv_receive_name));

        item(list, R.id.listReceive, 1).findViewById(R.id.tv_delete_address).performClick();
        // Delete asks for confirmation; only the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertEquals(1, count(list));
        assertEquals(1, addresses().size());
        // The seeded address was the one deleted, so only the renamed address remains.
        assertEquals("韩梅梅", addresses().get(0).getAsJsonObject().get("cname").getAsString());
    }

    /** An order without an address is refused; an address added and chosen in the list goes back to the order and into it. */
    @Test
    public void chosenAddressReturnsToOrder() throws Exception {
        // Logs in a second user on top of setUp's login; this user's order starts with no address.
        TestApp.login("10002");
        Activity detail = TestApp.open(GoodsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("goods_id", "3002"));
        detail.findViewById(R.id.tv_immedate_buy).performClick();
        // "Buy now" opens a popup window, and its confirm button starts the order screen.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        TestApp.settle();
        Activity order = TestApp.follow(detail);
        assertEquals("请选择收货地址", text(order, R.id.tv_address));
        // Committing without an address stops at a toast.
        order.findViewById(R.id.tv_commit_order).performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        Intent toList = click(order, R.id.linear_address_container);
        Activity list = TestApp.open(AddReceiveAddressActivity.class, toList);
        Intent toAdd = click(list, R.id.tv_add_address);
        Activity add = TestApp.open(UpdateReceiveAddressActivity.class, toAdd);
        // No spinner is changed, so the saved region is whatever the spinners first show.
        fill(add, "小明", "13900000004", "天河路2号");
        add.findViewById(R.id.tvSaveAddress).performClick();
        TestApp.settle();
        back(list, toAdd, add);
        // Tapping a row picks that address for the order.
        item(list, R.id.listReceive, 0).findViewById(R.id.itemContainer).performClick();
        back(order, toList, list);
        // Name and phone are joined by two tab characters; the region parts and the detail address
        // are joined with no separator.
        assertEquals("小明\t\t13900000004", text(order, R.id.tv_address));
        assertEquals("广东省广州市天河区天河路2号", text(order, R.id.tv_detail_address));
    }

    /** A recycled row, a save before the regions arrive, a city without districts, and a save or default change the server refuses. */
    @Test
    public void earlySaveEmptyDistrictsAndRefusedChanges() throws Exception {
        // A second address is a copy of the seeded one with its own seq and dflag 0, so user 10001
        // has two rows with only the first as default.
        JsonObject other = addresses().get(0).getAsJsonObject().deepCopy();
        other.addProperty("seq", "902");
        other.addProperty("dflag", "0");
        addresses().add(other);
        Activity list = TestApp.open(AddReceiveAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddReceiveAddressActivity.class));
        RecyclerView rows = list.findViewById(R.id.listReceive);
        ReceiveAddressAdapter adapter = (ReceiveAddressAdapter) rows.getAdapter();
        // Binds one holder to row 1 and then row 0, as recycling would; the backend's first
        // address must still be the default afterwards.
        BaseRvAdapter.ViewHolder row = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        TestApp.settle();
        assertEquals("1", addresses().get(0).getAsJsonObject().get("dflag").getAsString());

        item(list, R.id.listReceive, 0).findViewById(R.id.tv_update_address).performClick();
        // Built without settle, so the edit screen's region calls are not yet answered when save
        // is pressed; the saved record keeps its earlier region values.
        Activity early = Robolectric.buildActivity(UpdateReceiveAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) early.findViewById(R.id.et_user_name)).setText("王芳芳");
        early.findViewById(R.id.tvSaveAddress).performClick();
        TestApp.settle();
        JsonObject first = addresses().get(0).getAsJsonObject();
        assertEquals("王芳芳 广东省 广州市 天河区 2,21,211", first.get("cname").getAsString() + " " + first.get("province").getAsString() + " "
                + first.get("city").getAsString() + " " + first.get("district").getAsString() + " " + first.get("addressId").getAsString());

        item(list, R.id.listReceive, 1).findViewById(R.id.tv_update_address).performClick();
        Activity update = TestApp.open(UpdateReceiveAddressActivity.class, shadowOf(list).getNextStartedActivity());
        // The address is removed from the backend before save, so the backend refuses the save and
        // the screen stays open.
        addresses().remove(1);
        update.findViewById(R.id.tvSaveAddress).performClick();
        TestApp.settle();
        assertFalse(update.isFinishing());
        item(list, R.id.listReceive, 1).findViewById(R.id.rb_default_address).performClick();
        TestApp.settle();
        // The refused default change leaves the list at two rows.
        assertEquals(2, count(list));

        // City 23 under province 2 has no districts in the seeded regions; selecting index 2 picks
        // it.
        JsonObject city = new JsonObject();
        city.addProperty("region_id", "23");
        city.addProperty("parent_id", "2");
        city.addProperty("region_name", "东莞市");
        TestApp.server.db.getAsJsonArray("regions").add(city);
        Activity add = TestApp.open(UpdateReceiveAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateReceiveAddressActivity.class));
        ((Spinner) add.findViewById(R.id.sp_city)).setSelection(2);
        TestApp.run(200);
        fill(add, "小红", "13900000005", "东城路1号");
        add.findViewById(R.id.tvSaveAddress).performClick();
        TestApp.settle();
        JsonObject added = addresses().get(1).getAsJsonObject();
        // With no district, the district is empty, which gives the double space here, and its id
        // in addressId is 0.
        assertEquals("东莞市  2,23,0", added.get("city").getAsString() + " " + added.get("district").getAsString() + " " + added.get("addressId").getAsString());
    }

    /** Name, phone and detail address are each required before anything is sent. */
    @Test
    public void addressFieldsMissingRefused() throws Exception {
        Activity add = TestApp.open(UpdateReceiveAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateReceiveAddressActivity.class));
        String[][] cases = {{"", "13900000005", "路1号", "请输入姓名"}, {"小红", "", "路1号", "请输入手机号"}, {"小红", "13900000005", "", "请输入详细地址"}};
        // One screen is reused, and each case leaves exactly one field empty, so every expected
        // toast belongs to that field.
        for (String[] c : cases) {
            fill(add, c[0], c[1], c[2]);
            add.findViewById(R.id.tvSaveAddress).performClick();
            TestApp.settle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the three saves reached the backend, so only the seeded address remains.
        assertEquals(1, addresses().size());
    }

    private static void fill(Activity add, String name, String phone, String detail) {
        ((EditText) add.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.et_address_detail)).setText(detail);
    }

    private static int count(Activity list) {
        // Counts the rows the screen's adapter holds, not the backend's records.
        return ((RecyclerView) list.findViewById(R.id.listReceive)).getAdapter().getItemCount();
    }

    private static JsonArray addresses() {
        // This is the backend's live array, so changing it changes what later requests get back.
        return TestApp.server.db.getAsJsonArray("addresses");
    }
}
