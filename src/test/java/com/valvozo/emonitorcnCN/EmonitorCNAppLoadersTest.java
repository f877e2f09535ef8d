/*
 * Calls EmonitorCNApp's loaders against the mock server and checks the fields they store. Every
 * malformed, unframed or missing reply must make them return false. Replies are framed text: a
 * leading "+", "|"-separated fields and a closing "*". setUp resets the StationPacInfo singleton
 * to station ps1, sets the user id and region, and builds the Station that loadStation and
 * loadWeather read.
 */
package com.valvozo.emonitorcnCN;

import com.valvozo.emonitorcnCN.model.Inverter;
import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.model.StationPacInfo;
import com.valvozo.emonitorcnCN.model.WeatherPacInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

/** The loaders that fill StationPacInfo and WeatherPacInfo from the server's replies. */
public class EmonitorCNAppLoadersTest extends AppTestBase {
	/**
	 * Eighteen fields by position: 0 station id, 1 name, 2 status, 3 capacity, 4 power, 5 today's
	 * value, 8 total income, 15 the value stored as stringPair.second, 16 the weather word, 17
	 * yesterday's value.
	 */
	private static final String DETAIL = "+ps1|Sun One|4|50kW|12.5kW|150kWh|127.5元|200000kWh|170000元|4000kWh|30000kWh|Wuxi|PMU|pic|2|32|Sunny|180kWh*";
	private EmonitorCNApp app;
	private Station station;

	@Before
	public void setUp() {
		app = (EmonitorCNApp) RuntimeEnvironment.getApplication();
		ApiClient.userId = "1001";
		AppState.region = 0;
		// A fresh singleton per test; psid is the station id the loaders send.
		StationPacInfo.initial();
		StationPacInfo.get().psid = "ps1";
		station = new Station();
		station.id = "ps1";
		station.name = "Sun One";
		station.picurl = "psphoto/ps1.jpg";
	}

	@Test
	public void dayValuesArePairsInAFrame() {
		replies.put("GetGroupedDayPac", "+06:00|1.5|06:05|2.0*");
		assertTrue(app.reloadDayValues());
		// Loading twice still gives two values, so a reload replaces the list instead of
		// appending.
		assertTrue(app.reloadDayValues());
		assertEquals(2, StationPacInfo.get().dayInfo.dayValues.size());
		assertEquals("06:05", StationPacInfo.get().dayInfo.dayValues.get(1).pacTime);
		assertEquals(2.0, StationPacInfo.get().dayInfo.dayValues.get(1).PeriodPacValue, 0);
		// A missing frame, a non-numeric value and plain text must all fail.
		for (String bad : new String[] {"06:00|1.5", "+06:00|x*", "timeout"}) {
			replies.put("GetGroupedDayPac", bad);
			assertFalse(bad, app.reloadDayValues());
		}
		replies.remove("GetGroupedDayPac");
		assertFalse(app.reloadDayValues());
	}

	@Test
	public void yearAndMonthValuesAreFourFieldRecords() {
		// Records have four fields; the second is the label (month number or date) and the third
		// the value.
		replies.put("GetPsYearPac", "+a|01|12.5|x|b|02|3.0|y*");
		replies.put("GetPsMonthPac", "+a|06-01|5|x*");
		assertTrue(app.reloadYearValues());
		assertTrue(app.reloadMonthValues());
		assertEquals(2, StationPacInfo.get().yearInfo.yearValues.size());
		assertEquals("02", StationPacInfo.get().yearInfo.yearValues.get(1).month_no);
		assertEquals(3.0, StationPacInfo.get().yearInfo.yearValues.get(1).monthPacValue, 0);
		assertEquals("06-01", StationPacInfo.get().monthInfo.monthValues.get(0).date);
		assertEquals(5.0, StationPacInfo.get().monthInfo.monthValues.get(0).dayPacValue, 0);
		// A record of three fields, an unframed record, plain text and an empty body must all fail
		// both loaders.
		for (String bad : new String[] {"+a|01|12.5*", "a|01|12.5|x", "timeout", ""}) {
			replies.put("GetPsYearPac", bad);
			replies.put("GetPsMonthPac", bad);
			assertFalse(bad, app.reloadYearValues());
			assertFalse(bad, app.reloadMonthValues());
		}
	}

	@Test
	public void stationDetailFieldsByPosition() {
		replies.put("GetPsDetail5", DETAIL);
		assertTrue(app.loadStation(station));
		StationPacInfo s = StationPacInfo.get();
		assertEquals("ps1", s.psid);
		assertEquals("Sun One", s.name);
		assertEquals("4", s.status);
		assertEquals("50kW", s.capacity);
		assertEquals("12.5kW", s.power);
		assertEquals("150kWh", s.valueToday);
		assertEquals("170000元", s.totalIncome);
		assertEquals("180kWh", s.pacYesterday);
		assertEquals("32", AppState.stringPair.second);
		assertEquals("Sunny", AppState.stringPair.first);
		assertEquals("psphoto/ps1.jpg", AppState.deviceInfo.picture);
		// the refresh reads the same fields, the status kept as its code
		replies.put("GetPsDetail5", DETAIL.replace("|4|50kW|12.5kW", "|0|50kW|20kW"));
		assertTrue(app.loadStationDetail());
		assertEquals("0", s.status);
		assertEquals("20kW", s.power);
		// a short or unframed reply leaves the station as it was
		for (String bad : new String[] {"+ps2|Other|0*", DETAIL.substring(1), "timeout", ""}) {
			replies.put("GetPsDetail5", bad);
			assertFalse(bad, app.loadStation(station));
			// The same object survives with its name, so a failed load does not replace or partly
			// fill the station.
			assertSame(s, StationPacInfo.get());
			assertEquals("Sun One", s.name);
		}
		// The last reply set in the loop is the empty body, so the refresh also fails.
		assertFalse(app.loadStationDetail());
	}

	@Test
	public void sunAndWeatherFieldsByPosition() {
		// Fifteen fields: 0 time, 1 data source, 2 sun value, 3 battery temperature, 4 environment
		// temperature, 5 wind speed, 7 humidity, 13 sun hours, 14 station name.
		String weather = "+2024/06/10 12:00:00|local|650|38.5|27.0|3.2|SE|45|32|Sunny|12.5|150|50|3|Sun One*";
		replies.put("GetEnvironmentDetail", weather);
		replies.put("GetNewWeather", weather);
		assertTrue(app.loadSunInfo());
		assertEquals("650", StationPacInfo.get().sun_pac);
		assertEquals("38.5", StationPacInfo.get().battery_tp);
		assertEquals("27.0", StationPacInfo.get().environment_tp);
		assertEquals("3", StationPacInfo.get().sun_hour);
		assertTrue(app.loadWeather(station));
		WeatherPacInfo w = WeatherPacInfo.get();
		assertEquals("local|650|38.5|27.0|3.2|45|3", String.join("|", w.data_sources, w.sun_pac, w.battery_tp,
				w.environment_tp, w.wind_speed, w.humidity, w.sun_hour));
		// A framed five-field reply ends before the later positions loadSunInfo reads, so it must
		// fail.
		for (String bad : new String[] {"+t|local|650|38.5|27.0*", weather.substring(1), "timeout", ""}) {
			replies.put("GetEnvironmentDetail", bad);
			assertFalse(bad, app.loadSunInfo());
		}
		for (String bad : new String[] {weather.substring(1), "timeout", ""}) {
			replies.put("GetNewWeather", bad);
			assertFalse(bad, app.loadWeather(station));
		}
	}

	@Test
	public void invertersSortedByTodaysEnergyWithUnitsStripped() {
		// Four records of id, name, today's energy with unit, and state. The two nameless records
		// come back named 逆变器1 (id 3) and 逆变器2 (id 4). An energy value of "bad" is kept as it
		// stands.
		replies.put("GetInverterDevice", "+1|A|900 kWh|0|2|B|1.2 MWh|4|3||15.5kWh|0|4||bad|1*");
		assertTrue(app.loadInverters(StationPacInfo.get()));
		List<Inverter> list = StationPacInfo.get().InverterList;
		assertEquals(4, list.size());
		assertEquals("4 逆变器2 bad 1", list.get(0).id + " " + list.get(0).name + " " + list.get(0).todayevalue + " " + list.get(0).state);
		assertEquals("3 逆变器1", list.get(1).id + " " + list.get(1).name);
		assertEquals("1", list.get(2).id);
		assertEquals("2 B 4", list.get(3).id + " " + list.get(3).name + " " + list.get(3).state);
		// an empty frame keeps the list; anything else fails
		replies.put("GetInverterDevice", "+*");
		assertTrue(app.loadInverters(StationPacInfo.get()));
		assertEquals(4, list.size());
		for (String bad : new String[] {"1|A|9 kWh|0", "timeout", ""}) {
			replies.put("GetInverterDevice", bad);
			assertFalse(bad, app.loadInverters(StationPacInfo.get()));
		}
	}

	@Test
	public void loadAllDataStopsAtTheFirstFailure() {
		replies.put("GetEnvironmentDetail", "+t|local|650|38.5|27.0|3.2|SE|45|32|Sunny|12.5|150|50|3|n*");
		replies.put("GetPsMonthPac", "+a|06-01|5|x*");
		replies.put("GetGroupedDayPac", "+06:00|1.5*");
		replies.put("GetInverterDevice", "+1|A|9 kWh|0*");
		// With no year reply, the year load fails, loadAllData returns 0 and the month values are
		// never requested.
		assertEquals(0L, (long) app.loadAllData());
		assertFalse(requests.toString().contains("GetPsMonthPac"));
		replies.put("GetPsYearPac", "+a|01|12.5|x*");
		// Once every reply exists it returns 1, and the inverter list for ps1 is the last request
		// made.
		assertEquals(1L, (long) app.loadAllData());
		assertTrue(requests.get(requests.size() - 1).startsWith("GetInverterDevice|ps1|"));
	}
}
