/*
 * Turns server response bytes into entries of a caller-supplied HashMap, choosing the parser by an
 * integer method code. parse first runs the JSON branch for that code, covering play, order, order
 * success, live, error, order query, cancel and version check. It then always tries to parse the
 * same bytes as XML, where codes 17, -1 and 22 add more entries. Any exception in the XML stage
 * ends the call silently, and JSON results already put in the map stay there. parseLiveJson also
 * writes AppConfig.serverTime, which CommonUtil.getServerTimeOffset reads back during the same
 * pass.
 */
package com.calnolor.app.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.calnolor.cj.logging.Logger;
import com.calnolor.cj.model.OrderItem;
import com.calnolor.cj.model.UpdateInfo;
import com.calnolor.cj.config.AppConfig;

/**
 *  结果处理类
 */
public final class ResponseParser {
	private static final Logger logger = Logger.getInstance();

	/**
	 * Writes nothing for null or empty data or a null map. Codes without a JSON branch go straight
	 * to the XML stage. The map is raw, so stored values range from strings to lists and byte
	 * arrays.
	 */
	public static void parse(byte[] dataXML, int method, HashMap retmap) {
		if (dataXML == null || dataXML.length == 0) {
			return;
		}
		if (retmap == null) {
			return;
		}
		logger.debug("xmlType = " + method);
		logger.debug("dataXML = " + new String(dataXML));

		if (22 == method) { // 播放
			parsePlayJson(dataXML, retmap);
			
		} else if (21 == method) {
			
		} else if (23 == method) { // 订购
			parseOrderJson(dataXML, retmap);
			
		} else if (25 == method) { // 订购成功
			logger.debug("##################parseOrderSuccessJson###################");
			if (dataXML == null || dataXML.length == 0) {
				return;
			}
			if (retmap == null) {
				return;
			}
			String jsonText = new String(dataXML);
			// The substring test matches "code" anywhere in the text. The error code is stored,
			// and the success field below is still read, so both code and status can end up set.
			if (jsonText.contains("code")) { // 订购失败: 错误码
				parseErrorJson(dataXML, retmap);
			}
			JSONObject json = null;//json数据   
	        try {   
	            json = new JSONObject(jsonText);
	        } catch (JSONException e) {   
	            e.printStackTrace();   
	        }
	        try {
	            String str = null;   
	        	// getString throws JSONException when the key is missing; the exception is caught
	        	// and printed. org.json coerces non-string values, so a boolean true is stored as
	        	// "true". The status key is put only for non-empty text.
	        	str = json.getString("success");
	        	if (str != null && !"".equals(str)) {
					retmap.put("status", str);
				}
        	} catch (JSONException e) {   
                e.printStackTrace();   
            }
			
		} else if (27 == method) { // 直播
			parseLiveJson(dataXML, retmap);
			
		} else if (17 == method && new String(dataXML).contains(":")) {
			parseErrorJson(dataXML, retmap);
			
		} else if (28 == method) { // 订购查询
			parseOrderListJson(dataXML, retmap);
			
		} else if (29 == method) { // 解除订购
			logger.debug("##################parseOrderCacelJson###################");
			if (dataXML == null || dataXML.length == 0) {
				return;
			}
			if (retmap == null) {
				return;
			}
			// Same success-to-status handling as code 25, but without the error-code check.
			String jsonText = new String(dataXML);
			JSONObject json = null;//json数据   
	        try {   
	            json = new JSONObject(jsonText);
	        } catch (JSONException e) {   
	            e.printStackTrace();   
	        }
	        try {
	            String str = null;   
	        	str = json.getString("success");
	        	if (str != null && !"".equals(str)) {
					retmap.put("status", str);
				}
        	} catch (JSONException e) {   
                e.printStackTrace();   
            }
			
		} else if (30 == method) { // 升级检查
			logger.debug("##################parseCheckVersionJson###################");
			if (dataXML == null || dataXML.length == 0) {
				return;
			}
			if (retmap == null) {
				return;
			}
			String jsonText = new String(dataXML);
			JSONObject json = null;//json数据   
	        try {   
	            json = new JSONObject(jsonText);
	        } catch (JSONException e) {   
	            e.printStackTrace();   
	        }
			// Both keys share one try, so a missing "update" also skips reading "url".
			try {
	            String str = null;   
	        	str = json.getString("update");
	        	if (str != null && !"".equals(str)) {
					retmap.put("update", str);
				}
                str = json.getString("url");
                if (str != null && !"".equals(str)) {
                    retmap.put("url", str);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
			
		}

		// Reached after every JSON branch, so JSON bodies also go through the XML parser and
		// normally fail it here.
		ByteArrayInputStream is = null;
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// External general and parameter entities, external DTD loading, XInclude and entity
			// expansion are turned off before the builder is created. A feature the platform
			// parser rejects is only logged.
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);

			// 使用DOM方式解析XML
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 获取输入流
			is = new ByteArrayInputStream(dataXML);
			// Non-XML input throws here, and the catch below returns without running any switch
			// case or the final log line.
			org.w3c.dom.Document document = builder.parse(is);
			org.w3c.dom.Element root = document.getDocumentElement(); // 获得根元素
			switch (method) {

			case 17: // 解析登录token
				// The status comes from the first code element, if there is one.
				NodeList node = root.getElementsByTagName("code");
				if (node != null && node.getLength() > 0) {
					if (node.item(0) != null) {
						logger.debug(">>>>>>parseToken status = " + node.item(0).getTextContent());
						retmap.put("status", node.item(0).getTextContent());
					}
				}
				node = root.getElementsByTagName("token");
				// getElementsByTagName gives an empty list when no token element exists, and
				// item(0) is then null. A token that is present is XOR-decoded with
				// AppConfig.userAgent and stored as tempid.
				if (node.item(0) != null) {
					String tokenString = node.item(0).getTextContent();
					logger.debug(">>>>>>parseToken tokenString = " + tokenString);
					logger.debug(">>>>>>parseToken GlobalSetting.userAgent = " + AppConfig.userAgent);
					String result = CommonUtil.xorDecode(tokenString, AppConfig.userAgent);
					logger.debug(">>>>>>parseToken result = " + result);
					retmap.put("tempid", result);
				}

				break;

			case -1: // 保存原始XML数据
				// The raw bytes are stored only when they also parsed as XML.
				retmap.put("xml_bytedata", dataXML);
				break;

			case 22: // 播放
				// Runs only when the bytes parsed as XML, after the JSON branch has already called
				// parsePlayJson on the same data.
				parsePlayJson(dataXML, retmap);
				break;
			}
		} catch (final Exception e) {
			// Parse and configuration failures are swallowed, so the caller can tell success only
			// from which keys are present.
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.logError(e);
					return;
				}
			}
		}
		logger.debug("...---...--->>>>>>>>Parser xml end..");
	}
	
	
	/**
	 * Catching every exception lets the remaining features still be applied when one is
	 * unsupported.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (Exception e) {
			logger.debug("XML feature not supported: " + feature);
		}
	}

	/**
	 * 播放 （解析json格式数据）
	 */
	private static void parsePlayJson(byte[] dataXML, HashMap retmap) {
		logger.debug("##################parseJson###################");
		if (dataXML == null || dataXML.length == 0) {
			return;
		}
		if (retmap == null) {
			return;
		}
		// The three keys are read in order inside one try, so a missing playUrl leaves startTime
		// and endTime unread. Empty values are not stored.
		String jsonText = new String(dataXML);
		logger.warn("parseJson dataXML = " + new String(dataXML));
		JSONObject json = null;//json数据   
        try {   
            // On malformed JSON, json stays null and the getString call below throws
            // NullPointerException, which this method does not catch.
            json = new JSONObject(jsonText);   
        } catch (JSONException e) {   
            e.printStackTrace();   
        }  
        try {
        	String str = json.getString("playUrl");
        	logger.debug("" + str);
        	if (str != null && !"".equals(str)) {
				retmap.put("playUrl", str);
			}
        	str = json.getString("startTime");
        	logger.debug("" + str);
			if (str != null && !"".equals(str)) {
				retmap.put("startTime", str);
			}
			str = json.getString("endTime");
			logger.debug("" + str);
			if (str != null && !"".equals(str)) {
				retmap.put("endTime", str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the JSON "code" value under "code" when non-empty. parse and the order and live
	 * parsers call it whenever the text merely contains "code".
	 */
	private static void parseErrorJson(byte[] dataXML, HashMap retmap) {
		logger.debug("##################parseErrorJson###################");
		if (dataXML == null || dataXML.length == 0) {
			return;
		}
		if (retmap == null) {
			return;
		}
		String jsonText = new String(dataXML);
		logger.warn("parseErrorJson dataXML = " + new String(dataXML));
		JSONObject json = null;//json数据   
        try {   
            json = new JSONObject(jsonText);   
        } catch (JSONException e) {   
            e.printStackTrace();   
        }  
        try {
        	logger.debug("#####################################" + json.getString("code"));
			String str = json.getString("code");
			if (str != null && !"".equals(str)) {
				retmap.put("code", str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 订购 （解析json格式数据）
	 */
	private static void parseOrderJson(byte[] dataXML, HashMap retmap) {
		logger.debug("##################parseOrderJson###################");
		if (dataXML == null || dataXML.length == 0) {
			return;
		}
		if (retmap == null) {
			return;
		}
		String jsonText = new String(dataXML);
		logger.warn("parseOrderJson dataXML = " + new String(dataXML));
		
		// Dispatch uses substring tests on the raw text: "playUrl" wins over "code", and a match
		// inside any value also counts.
		if (jsonText.contains("playUrl")) {
			parsePlayJson(dataXML, retmap);
		} else if (jsonText.contains("code")) {
			parseErrorJson(dataXML, retmap);
		} else {
			JSONObject root = null;
	        try {
	        	// The top-level value is cast to JSONObject, so a top-level array throws
	        	// ClassCastException, which the JSONException catch does not handle.
	        	Object obj = new JSONTokener(jsonText).nextValue();
	        	root = (JSONObject) obj;
	            logger.warn("parseOrderJson object = " + root);
	            JSONArray names = root.names();
	            List<OrderItem> list = new ArrayList<OrderItem>();
	            // Top-level keys are matched case-insensitively against "once" and "feeds", and
	            // items from both arrays are added to the same list.
	            for (int i = 0; i < names.length(); i++) {
	                logger.debug(">>>>>>>>>>>>>>>>>>>>>>>" + names.getString(i));
	                if (null != names.getString(i)) {
	                    if ("once".equalsIgnoreCase(names.getString(i))) {
	                        logger.debug("------once----------\n" + root.getJSONArray(names.getString(i)).toString());
	                        JSONArray nodes = root.getJSONArray(names.getString(i));
	                        for (int j = 0; j < nodes.length(); j++) {
	                            // Every field is read with getString, so one item missing a field
	                            // throws. The catch then skips the put below, and no orderList is
	                            // stored at all.
	                            JSONObject node = (JSONObject) nodes.get(j);
	                            if (node != null) {
	                                OrderItem fee = new OrderItem();
	                                fee.name = node.getString("name");
	                                logger.debug("" + node.getString("name"));
	                                fee.price = node.getString("price");
	                                logger.debug("fee.price = " + node.getString("price"));
	                                fee.extra = node.getString("");
	                                logger.debug("" + node.getString(""));
	                                fee.tt = node.getString("tt");
	                                logger.debug("" + node.getString("tt"));
	                                fee.productId = node.getString("productId");
	                                logger.debug("" + node.getString("productId"));
	                                fee.desc = node.getString("desc");
	                                logger.debug("" + node.getString("desc"));
	                                list.add(fee);
	                            }
	                        }
	                        
	                    } else if ("feeds".equalsIgnoreCase(names.getString(i))) {
	                        logger.debug("------feeds----------\n" + root.getJSONArray(names.getString(i)).toString());
	                        JSONArray nodes = root.getJSONArray(names.getString(i));
	                        for (int j = 0; j < nodes.length(); j++) {
	                            JSONObject node = (JSONObject) nodes.get(j);
	                            logger.debug("" + node.toString());
	                            if (node != null) {
	                                OrderItem fee = new OrderItem();
	                                fee.price = node.getString("price");
	                                logger.debug("fee.price = " + node.getString("price"));
	                                fee.name = node.getString("name");
	                                logger.debug("" + node.getString("name"));
	                                fee.extra = node.getString("");
	                                logger.debug("" + node.getString(""));
	                                fee.tt = node.getString("tt");
	                                logger.debug("" + node.getString("tt"));
	                                fee.productId = node.getString("productId");
	                                logger.debug("" + node.getString("productId"));
	                                fee.desc = node.getString("desc");
	                                logger.debug("" + node.getString("desc"));
	                                list.add(fee);
	                            }
	                        }
	                    }
	                }
	            }
	            // Reached only when every item parsed; the value is a List of OrderItem.
	            retmap.put("orderList", list);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
		
	}
	
	/**
	 * 直播 （解析json格式数据）
	 */
	private static void parseLiveJson(byte[] dataXML, HashMap retmap) {
		if (dataXML == null || dataXML.length == 0) {
			return;
		}
		if (retmap == null) {
			return;
		}
		String jsonText = new String(dataXML);
		// The error code is stored, but parsing continues and may also store a program list.
		if (jsonText.contains("code")) {
			parseErrorJson(dataXML, retmap);
		}
		JSONObject root = null;
        try {
        	Object obj = new JSONTokener(jsonText).nextValue();
        	root = (JSONObject) obj;
            logger.warn("parseLiveJson object = " + root);
            JSONArray names = root.names();
            // This first pass copies the server time into AppConfig.serverTime before the second
            // pass. The filter there calls getServerTimeOffset, which reads that value, so the two
            // loops must stay in this order.
            for (int i = 0; i < names.length(); i++) {
                logger.debug(">>>>>>>>>>>>>>>>>>>>>>>" + names.getString(i));
                if ("".equalsIgnoreCase(names.getString(i))) {
                	logger.debug(">>>>sysdate1 = " + root.getString(""));
                    if (root.getString("") != null && !"".equals(root.getString(""))) {
                    	logger.debug(">>>>sysdate2 = " + root.getString(""));
                    	AppConfig.serverTime =root.getString("");
					}
                }
            }
            List<UpdateInfo> list = new ArrayList<UpdateInfo>();
            for (int i = 0; i < names.length(); i++) {
                logger.debug(">>>>>>>>>>>>>>>>>>>>>>>" + names.getString(i));
                if (null != names.getString(i)) {
                    if ("today".equalsIgnoreCase(names.getString(i))) {
                        JSONArray nodes = root.getJSONArray(names.getString(i));
                        logger.debug(">>>>liveInfo 直播节目=== " + nodes.length());
                        for (int j = 0; j < nodes.length(); j++) {
                            JSONObject node = (JSONObject) nodes.get(j);
                            if (node != null) {
                            	//结束时间不早于当前服务器时间的节目才显示出来
                                if (CommonUtil.parseDateMillis(node.getString("endTime")) >= CommonUtil.now()+
                						CommonUtil.getServerTimeOffset()) {
                                	// UpdateInfo fields carry program data: title holds nodeId,
                                	// version holds contentId, url holds name, md5 holds startTime
                                	// and description holds endTime. Readers of liveProgramList
                                	// must use the same mapping.
                                	UpdateInfo program = new UpdateInfo();
                                    program.setTitle(node.getString("nodeId"));
                                    logger.debug("program.nodeId = " + node.getString("nodeId"));
                                    program.setVersion(node.getString("contentId"));
                                    logger.debug("program.contentId = " + node.getString("contentId"));
                                    program.setUrl(node.getString("name"));
                                    logger.debug("program.name = " + node.getString("name"));
                                    program.setMd5(node.getString("startTime"));
                                    logger.debug("program.startTime = " + node.getString("startTime"));
                                    program.setDescription(node.getString("endTime"));
                                    logger.debug("program.endTime = " + node.getString("endTime"));
                                    list.add(program);
								}
                            }
                        }
                    }
                }
            }
            // Any JSONException while reading programs skips this put, so no partial list is
            // stored.
            retmap.put("liveProgramList", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	private static void parseOrderListJson(byte[] dataXML, HashMap retmap) {
		logger.debug("##################parseOrderListJson###################");
		if (dataXML == null || dataXML.length == 0) {
			return;
		}
		if (retmap == null) {
			return;
		}
		String jsonText = new String(dataXML);
		logger.warn("parseOrderJson dataXML = " + new String(dataXML));
		// Any "code" in the text means only the error code is stored and no order list is built.
		if (jsonText.contains("code")) {
			parseErrorJson(dataXML, retmap); 
		} else {
			JSONObject root = null;
	        try {
	        	Object obj = new JSONTokener(jsonText).nextValue();
	        	root = (JSONObject) obj;
	            logger.warn("parseOrderJson object = " + root);
	            JSONArray names = root.names();
	            
	            List<OrderItem> orderList2 = new ArrayList<OrderItem>();
	            for (int i = 0; i < names.length(); i++) {
	                logger.debug(">>>>>>>>>>>>>>>>>>>>>>>" + names.getString(i));
	                if (null != names.getString(i)) {
	                    if ("orderList".equalsIgnoreCase(names.getString(i))) {
	                        logger.debug("------parseOrderListJson----------\n" + root.getJSONArray(names.getString(i)).toString());
	                        JSONArray nodes = root.getJSONArray(names.getString(i));
	                        for (int j = 0; j < nodes.length(); j++) {
	                            JSONObject node = (JSONObject) nodes.get(j);
	                            if (node != null) {
	                                OrderItem fee = new OrderItem();
	                                fee.name = node.getString("name");
	                                logger.debug("" + node.getString("name"));
	                                // The order-query response spells the key productID, unlike
	                                // productId in parseOrderJson.
	                                fee.productId = node.getString("productID");
	                                logger.debug("" + node.getString("productID"));
	                                
	                                orderList2.add(fee);
	                            }
	                        }
	                    }
	                }
	            }
	            // Stored under orderList2, separate from the orderList key written by
	            // parseOrderJson, and only when no item threw.
	            retmap.put("orderList2", orderList2);
	                
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
	
	}

}
