/*
 * Runs one GetPsInfo3 reply through four station-list parsers: Start's, LoginActivity's, and
 * StationListActivity's full-list and name-search fetches. The test checks that all four agree.
 * Records are 20 pipe-separated fields, or a short id, name and picture record, inside a + and *
 * frame. An empty or timeout reply gives null rather than an empty list.
 */
package com.valvozo.emonitorcnCN;

import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.network.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The four parsers of the GetPsInfo3 station list: Start's, LoginActivity's and StationListActivity's two. */
public class StationListParsersTest extends AppTestBase {
	/**
	 * Three days before now, at midnight, so Start and login compute a dayDiff of 3.
	 */
	static final String STAMP = new SimpleDateFormat("yyyy/MM/dd")
			.format(new Date(System.currentTimeMillis() - 3 * 86400000L)) + " 00:00:00";
	/** Two full 20-field records, the second's time stamp without a space. */
	static final String FULL = "+7|Sun Farm|p7.png|10kW|Addr|300|正常|3.25|12|900|" + STAMP
			+ "|2000|6|450|01|Sunny|11|PMU1|2|0|8|Roof|p8.png|5kW|Addr2|100|故障|1.5|4|300|2024/01/01"
			+ "|700|2|150|01|Sunny|3|PMU2|1|4*";
	/** The same with a short "fake station" record at the end. */
	static final String STATIONS = FULL.replace("*", "|9|Fake|demo.png*");

	private List<List<Station>> parseAll() {
		ApiClient.userId = "42";
		// The activities are only created, not set up, so just their parse methods run here.
		StationListActivity list = Robolectric.buildActivity(StationListActivity.class).get();
		return Arrays.asList(Robolectric.buildActivity(Start.class).get().parseStations(),
				Robolectric.buildActivity(LoginActivity.class).get().parseStations(),
				list.fetchAllStations(), list.fetchStationsByName("Sun"));
	}

	@Test
	public void fullShortAndSpacelessRecords() {
		replies.put("GetPsInfo3", STATIONS);
		List<List<Station>> all = parseAll();
		for (List<Station> stations : all) {
			assertEquals(3, stations.size());
			Station full = stations.get(0), spaceless = stations.get(1), fake = stations.get(2);
			// The time string keeps only the part of the stamp after its space, 00:00:00.
			assertEquals(Arrays.asList("7", "Sun Farm", "p7.png", "10kW", "正常", "3.25", "00:00:00"), Arrays.asList(
					full.id, full.name, full.picurl, full.capacity, full.status, full.power, full.timeString));
			// The second record's stamp, 2024/01/01, has no space, so timeString is null.
			assertEquals(Arrays.asList("8", "Roof", "p8.png", "故障", "1.5", null), Arrays.asList(
					spaceless.id, spaceless.name, spaceless.picurl, spaceless.status, spaceless.power, spaceless.timeString));
			// The short record fills only the id, name and picture; status stays null.
			assertEquals(Arrays.asList("9", "Fake", "demo.png", null), Arrays.asList(fake.id, fake.name, fake.picurl, fake.status));
		}
		// Start and login also count whole days since the stamp
		assertEquals(3, all.get(0).get(0).dayDiff);
		assertEquals(3, all.get(1).get(0).dayDiff);
	}

	@Test
	public void anEmptyPictureFieldKeepsTheLaterStations() {
		// An empty field between two separators still has to count, or the capacity and every
		// later record would shift.
		replies.put("GetPsInfo3", FULL.replace("p7.png", ""));
		for (List<Station> stations : parseAll()) {
			assertEquals(2, stations.size());
			assertEquals(Arrays.asList("", "10kW", "Roof"), Arrays.asList(stations.get(0).picurl, stations.get(0).capacity, stations.get(1).name));
		}
	}

	@Test
	public void emptyAndTimeoutRepliesGiveNoList() {
		for (String reply : new String[] {"", "timeout"}) {
			replies.put("GetPsInfo3", reply);
			for (List<Station> stations : parseAll())
				assertNull(reply, stations);
		}
	}
}
