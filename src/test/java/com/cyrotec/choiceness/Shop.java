package com.cyrotec.choiceness;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.server.Store;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Shared steps of the choice-feed and commodity-detail tests. */
final class Shop {
	private Shop() {
	}

	static Store store() {
		return AppServer.get().store();
	}

	/** Opens the detail screen with the intent the app builds, and waits for its header to be shown. */
	static CommoditiesInfoActivity openDetail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommoditiesInfoActivity.class).putExtra("commoditiesId", id);
		return loaded(Robolectric.buildActivity(CommoditiesInfoActivity.class, intent).setup().get());
	}

	static CommoditiesInfoActivity loaded(CommoditiesInfoActivity detail) {
		RecyclerView grid = (RecyclerView) detail.findViewById(R.id.gridview);
		assertTrue(AppServer.idleUntil(() -> grid.getAdapter() != null));
		return detail;
	}

	/** The detail's header (photos, price, tags, likes, comments), which the screen puts atop its recommendations. */
	static View header(CommoditiesInfoActivity detail) {
		return ((HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) detail.findViewById(R.id.gridview)).getAdapter()).getHeaderView();
	}

	/** Whether the string array field of a stored object holds the value. */
	static boolean holds(String collection, String id, String field, String value) {
		return AppServer.read(() -> {
			for (JsonElement e : store().find(collection, id).getAsJsonArray(field)) {
				if (e.getAsString().equals(value)) return true;
			}
			return false;
		});
	}

	/** Adds a commodity of user 1 with no description and no photos, the newest of all. */
	static JsonObject addBare() {
		JsonObject bare = new JsonObject();
		bare.addProperty("user", "1");
		bare.addProperty("t", "无图商品");
		bare.addProperty("d", "");
		bare.addProperty("p", "10");
		bare.addProperty("currency", "CNY");
		bare.add("photos", new JsonArray());
		return AppServer.read(() -> store().add("commodities", bare));
	}

	/** Takes every commodity out of the shop, answering them for {@link #putBack}. */
	static List<JsonObject> takeAll() {
		return AppServer.read(() -> {
			List<JsonObject> all = store().list("commodities");
			for (JsonObject c : all) store().remove("commodities", c);
			return all;
		});
	}

	/** Puts the taken commodities back under their own ids and in their order. */
	static void putBack(List<JsonObject> all) {
		AppServer.read(() -> {
			for (JsonObject c : all) {
				JsonElement id = c.get("id");
				store().add("commodities", c).add("id", id);
			}
			return all;
		});
	}
}
