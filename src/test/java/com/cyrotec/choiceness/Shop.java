package com.cyrotec.choiceness;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.server.Store;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
