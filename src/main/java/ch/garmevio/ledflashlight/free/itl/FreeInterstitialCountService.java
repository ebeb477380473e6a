package ch.garmevio.ledflashlight.free.itl;

import android.content.Context;
import android.text.TextUtils;

import ch.garmevio.ledflashlight.free.controller.FreeNetWorkHelper;
import ch.garmevio.ledflashlight.free.encryption.MD5;
import ch.garmevio.ledflashlight.free.util.FreeRequestDomain;
import ch.garmevio.ledflashlight.free.util.FreeUtilTool;
import ch.garmevio.ledflashlight.free.util.GetUserInfo;
import ch.garmevio.ledflashlight.free.util.L;

import java.util.HashMap;
import java.util.List;

public class FreeInterstitialCountService {

	/**
	 * 组装记数url
	 */
	private String buildUrl(FreeInterstitialCount interstitialCount) {
		String reurl = null;
		if (interstitialCount == null) {
			return null;
		}
		try {
			// Each case fills the same pattern: the fixed 330, aid, cn, then event-specific
			// segments, then mac, imei and androidid query values, and a trailing extra string
			// that is empty except for impressions.
			switch (interstitialCount.getUrlType()) {
			case 1: // request
				// Example: aid A, cn C, adtype 2 and nid values n1 and n2 give
				// /ins/req/330/A/C/2/n1,n2/0?mac=...; case 2 is identical except that the last
				// path segment is 1.
				reurl = String.format("/ins/req/%s/%s/%s/%s/%s/%s"
						+ "?mac=%s&imei=%s&androidid=%s%s",
						"330", interstitialCount.getAid(),
						interstitialCount.getCn(), "" + interstitialCount.getAdtype(),
						joinNidAndTypes(interstitialCount), "0",
						interstitialCount.getMac(), interstitialCount.getImei(),
						interstitialCount.getAndroidId(),"");
				break;
			case 2: // request (bla)
				reurl = String.format("/ins/req/%s/%s/%s/%s/%s/%s"
						+ "?mac=%s&imei=%s&androidid=%s%s",
						"330", interstitialCount.getAid(),
						interstitialCount.getCn(), "" + interstitialCount.getAdtype(),
						joinNidAndTypes(interstitialCount), "1",
						interstitialCount.getMac(), interstitialCount.getImei(),
						interstitialCount.getAndroidId(),"");
				break;
			case 3: // chance
				// Without a Ration the path carries this fixed default nid and type 0, so the URL
				// still has all its segments.
				String expnid = "00000000000000000000000000000000";
				String exptype = "0";
				if (interstitialCount.getShowRation() != null) {
					exptype = "" + interstitialCount.getShowRation().type;
					expnid = interstitialCount.getShowRation().nid;
				}
				reurl = String
						.format("/ins/chnc/%s/%s/%s/%s/%s/%s?mac=%s&imei=%s&androidid=%s%s",
								"330", interstitialCount.getAid(), interstitialCount
										.getCn(), expnid, exptype,
										"" + interstitialCount.getAdtype(), interstitialCount.getMac(), 
										interstitialCount.getImei(), interstitialCount.getAndroidId(),"");
				break;
			case 4: // impression
				String expnid2 = "00000000000000000000000000000000";
				String exptype2 = "0";
				String videotime = "";
				if (interstitialCount.getShowRation() != null) {
					exptype2 = "" + interstitialCount.getShowRation().type;
					expnid2 = interstitialCount.getShowRation().nid;
					// The play time is appended only when videoend is 1; for example,
					// videoplaytime 15 adds &vt=15.
					if(interstitialCount.getShowRation().videoend == 1){
						videotime = "&vt=" + interstitialCount.getShowRation().videoplaytime;
					}

				}
				reurl = String
						.format("/ins/imp/%s/%s/%s/%s/%s/%s?mac=%s&imei=%s&androidid=%s%s",
								"330", interstitialCount.getAid(), interstitialCount.getCn(), 
								expnid2, exptype2, "" + interstitialCount.getAdtype(), interstitialCount.getMac(), 
								interstitialCount.getImei(), interstitialCount.getAndroidId(),videotime);
				break;
			case 5: // click
				String nid = "00000000000000000000000000000000";
				String type = "0";
				if (interstitialCount.getShowRation() != null) {
					type = "" + interstitialCount.getShowRation().type;
					nid = interstitialCount.getShowRation().nid;
				}
				reurl = String
						.format("/ins/clk/%s/%s/%s/%s/%s/%s?mac=%s&imei=%s&androidid=%s%s",
								"330", interstitialCount.getAid(), interstitialCount
										.getCn(), nid,
										type, "" + interstitialCount.getAdtype(), interstitialCount.getMac(), 
										interstitialCount.getImei(), interstitialCount.getAndroidId(),"");
				break;
			default:
				return null;
			}
		} catch (Exception e) {
			// A null nid map or any other formatting failure is logged here and becomes a null
			// URL, which sendCount treats as nothing to send.
			L.e("AdsMOGO SDK", "reurl format err:" + e);
			reurl = null;
		}
		// Maps an empty result to null so that callers only have one case to check.
		if (TextUtils.isEmpty(reurl)) {
			reurl = null;
		}
		return reurl;
	}
	
	
	/**
	 * 请求第三方曝光接口
	 */
	private static void sendThirdImpressions(FreeInterstitialCount interstitialCount) {
		// A null list sends nothing. Otherwise each URL is requested in turn, and a failing one is
		// logged while the loop moves on to the next.
		List impList = interstitialCount.getImpList();
		if (impList != null) {
			L.i("AdsMOGO SDK", "sendThirdImp imp start size:" + impList.size());
			for (int i = 0; i < impList.size(); i++) {
				String imp = (String) impList.get(i);
				try {
					L.i("AdsMOGO SDK", "sendThirdImp imp url:" + imp +" finish code:" + new FreeNetWorkHelper().getStatusCodeByGetType(imp));
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "sendThirdImp e:" + e.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * 请求第三方点击接口
	 */
	private static void sendThirdClicks(FreeInterstitialCount interstitialCount) {
		// Same per-URL loop as for impressions: a failed request is logged and does not stop the
		// rest.
		List clickList = interstitialCount.getClickList();
		if (clickList != null) {
			L.i("AdsMOGO SDK", "sendThirdClick click start size:" + clickList.size());
			for (int i = 0; i < clickList.size(); i++) {
				String click = (String) clickList.get(i);
				try {
					L.i("AdsMOGO SDK", "sendThirdClick click url:" + click +" finish code:" + new FreeNetWorkHelper().getStatusCodeByGetType(click));
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "sendThirdClick e:" + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 拼串
	 */
	private static String joinNidAndTypes(
			FreeInterstitialCount interstitialCount) {
		// Null input gives null, though buildUrl has already ruled that case out.
		if (interstitialCount != null) {
			int i = 0;
			StringBuffer sb = new StringBuffer();
			HashMap nidAndTypeMap = interstitialCount.getNidAndType();
			// Joins values in map order, skipping empty ones, with a comma only between kept
			// entries: the values a, empty, b give a,b.
			for (Object key : nidAndTypeMap.keySet()) {
				String nidAndType = (String) nidAndTypeMap.get(key);
				if (!TextUtils.isEmpty(nidAndType)) {
					if (i == 0) {
						sb.append(nidAndType);
					} else {
						sb.append(("," + nidAndType));
					}
					i++;
				}
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	public final void sendCount(FreeInterstitialCount freeInterstitialCount, Context theactivity){
		
    	// Both arguments are required, although the Context is read only by the click case's
    	// server-to-server lookups.
    	if(freeInterstitialCount == null){
    		return;
    	}
    	if(theactivity == null){
    		return; 
    	}
		String reurl = buildUrl(freeInterstitialCount);
		if (!TextUtils.isEmpty(reurl)) {
			// Default host part; each case below may replace it with the event's own domain when
			// that value is non-empty.
			String domain = FreeRequestDomain.getThirdDomain();
			String s_StatisticLog = "";
			HashMap<String, String> headers = new HashMap<String, String>();
			switch (freeInterstitialCount.getUrlType()) {
			case 1: // request

				// Request events are signed in the mogostat header with the md5 of the path plus a
				// fixed suffix; chance, impression and click put the same hash in the val header.
				headers.put("mogostat", FreeUtilTool.md5(reurl
								+ "MOGOSTAT_SIGN_KEY_PLACEHOLDER"));
				s_StatisticLog = " Req ";
				if (!TextUtils.isEmpty(freeInterstitialCount
						.getThirdDomain())) {
					domain = freeInterstitialCount
							.getThirdDomain();
				}
				break;
			case 2: // request (bla)
				headers.put("mogostat", FreeUtilTool.md5(reurl
						+ "MOGOSTAT_SIGN_KEY_PLACEHOLDER"));
				if (!TextUtils.isEmpty(freeInterstitialCount
						.getThirdDomain())) {
					domain = freeInterstitialCount
							.getThirdDomain();
				}
				s_StatisticLog = " Bla ";
				break;
			case 3: // chance
				headers.put("val", FreeUtilTool.md5(reurl
						+ "MOGOSTAT_SIGN_KEY_PLACEHOLDER"));
				s_StatisticLog = " Chnc ";
				// Chance, impression and click take their domain from the Ration rather than from
				// the event's own thirdDomain field.
				if (freeInterstitialCount.getShowRation() != null) {
					if (freeInterstitialCount.getShowRation().thirdDomain != null
							&& !freeInterstitialCount.getShowRation().thirdDomain
									.equals("")) {
						domain = freeInterstitialCount.getShowRation().thirdDomain;
					}
				}
				break;
			case 4: // impression
				headers.put("val", FreeUtilTool.md5(reurl
						+ "MOGOSTAT_SIGN_KEY_PLACEHOLDER"));
				if (freeInterstitialCount.getShowRation() != null) {
					if (freeInterstitialCount.getShowRation().thirdDomain != null
							&& !freeInterstitialCount.getShowRation().thirdDomain
									.equals("")) {
						domain = freeInterstitialCount.getShowRation().thirdDomain;
					}
				}
				// Third-party impression URLs go out before the main request, so their logs come
				// before the main status log.
				sendThirdImpressions(freeInterstitialCount);
				s_StatisticLog = " Imp ";
				break;
			case 5: // click
				if (freeInterstitialCount.getShowRation() != null) {
					if (freeInterstitialCount.getShowRation().thirdDomain != null
							&& !freeInterstitialCount.getShowRation().thirdDomain
									.equals("")) {
						domain = freeInterstitialCount.getShowRation().thirdDomain;
					}
				}

				s_StatisticLog = " Clk ";
				// The c header hashes identity values, not the path: cn, aid, nid, type, adtype
				// and uuid are joined and lowercased, and only then is the fixed suffix added
				// before hex conversion.
				headers.put(
						"c",
						FreeUtilTool
								.convertToHex((freeInterstitialCount.getCn()
										+ freeInterstitialCount.getAid()
										+ (freeInterstitialCount.getShowRation() != null ? freeInterstitialCount.getShowRation().nid : "00000000000000000000000000000000")
										+ (freeInterstitialCount.getShowRation() != null ? "" + freeInterstitialCount.getShowRation().type : "0")
										+ freeInterstitialCount.getAdtype() + freeInterstitialCount.getUuid())
										.toLowerCase() + "MOGOSTAT_SIGN_KEY_PLACEHOLDER"));
				headers.put("val", FreeUtilTool.md5(reurl
						+ "MOGOSTAT_SIGN_KEY_PLACEHOLDER"));
				

				// The server-to-server click is sent only when sid, key and type are all set. Any
				// exception here is logged, so the main click request still goes out.
				try {
					if (freeInterstitialCount.getS2sSid() != null
							&& freeInterstitialCount.getS2sKey() != null
							&& freeInterstitialCount.getS2sType() != null) {
						// Device ids are read again from the Context here, while the signature
						// below uses the mac stored on the event.
						String imeis = GetUserInfo.getImei(theactivity);
						String androidids = GetUserInfo.getAndroidId(theactivity);
						String mac = GetUserInfo.getIDByMAC(theactivity).replace(
								":", "");
						String requestUrl2 = String
								.format("http://api2.%s%s/clk/%s/%s/%s/%s?imei=%s&anid=%s&mac=%s",
										FreeRequestDomain.getSecondDomain(),
										FreeRequestDomain.getThirdDomain(),
										Integer.valueOf(330),
										freeInterstitialCount.getAid(),
										freeInterstitialCount.getS2sSid(),
										freeInterstitialCount.getS2sType(),
										imeis, androidids, mac);
						L.v("AdsMOGO SDK", "s2s click url:"
								+ requestUrl2);
						HashMap<String, String> headers2 = new HashMap<String, String>();
						headers2.put("AuthKey", "mogo_sdk");
						StringBuffer sb2 = new StringBuffer();
						// The signature input is, in order, 330, aid, s2sType, s2sSid, s2sKey and
						// mac, hashed with MD5.
						sb2.append("330"
								+ freeInterstitialCount.getAid()
								+ freeInterstitialCount.getS2sType()
								+ freeInterstitialCount.getS2sSid()
								+ freeInterstitialCount.getS2sKey()
								+ freeInterstitialCount.getMac());
						String authorKey2 = MD5.MD5Encode(sb2
								.toString());
						headers2.put("Signature", authorKey2);
						int finish2 = new FreeNetWorkHelper()
								.getStatusCodeByGetType(
										requestUrl2, headers2);
						L.v("AdsMOGO SDK", "s2s send StatusCode:"
								+ finish2);
					}
				} catch (Exception e2) {
					L.e("AdsMOGO SDK", "sendS2sClick e:"
							+ e2.getMessage());
				}
				// Third-party click URLs go after the server-to-server call and before the main
				// click request.
				sendThirdClicks(freeInterstitialCount);
				break;
			}
			// The host is ins. followed by the second domain and the chosen domain, joined without
			// separators, and then the path.
			String requestUrl = "http://ins."
					+ FreeRequestDomain.getSecondDomain() + domain + reurl;

			// The returned status code is only logged; nothing is retried. A urlType outside 1 to
			// 5 never gets here because buildUrl returns null for it.
			int finish = new FreeNetWorkHelper()
					.getStatusCodeByGetType(
							requestUrl, headers);
			L.i("AdsMOGO SDK", "Full"
					+ s_StatisticLog + "url:" + reurl);
			L.i("AdsMOGO SDK", "Full"
					+ s_StatisticLog + "StatusCode:" + finish);
		}
		
	}

}
