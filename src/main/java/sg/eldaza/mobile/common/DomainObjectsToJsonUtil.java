/*
 * Turns lists of domain objects into org.json arrays by writing each item to a JSON string with a
 * Jackson ObjectMapper and parsing that string back as a JSONObject. Both methods share the same
 * loop and create a new mapper on every call.
 */
package sg.eldaza.mobile.common;

import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.TransactionKeyVO;

public class DomainObjectsToJsonUtil {
	public static JSONArray convertHomeListingListToJsonArray(List<HomeListingPO> itemsList) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		JSONArray checkedItemJsonArray = new JSONArray();
		// If any item fails to serialize, the exception is rethrown and the whole list is lost. An
		// empty list gives an empty array, and a null list throws NullPointerException.
		for (HomeListingPO listingPo : itemsList) {
			try {
				checkedItemJsonArray.put(new JSONObject(mapper.writeValueAsString(listingPo)));
			} catch (Exception e) {
				throw e;
			}
		}
		return checkedItemJsonArray;
	}

	public static JSONArray convertTransactionKeyVOToJsonArray(List<TransactionKeyVO> itemsList) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		JSONArray checkedItemJsonArray = new JSONArray();
		for (TransactionKeyVO transactionsPO : itemsList) {
			try {
				checkedItemJsonArray.put(new JSONObject(mapper.writeValueAsString(transactionsPO)));
			} catch (Exception e) {
				throw e;
			}
		}
		return checkedItemJsonArray;
	}
}
