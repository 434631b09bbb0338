/*
 * Keeps a small XML log in log.txt inside the app's files directory: a Log root holding item
 * elements, one per anti-lost session. saveLog parses or creates that document and opens a new
 * item when the event type is AutoAntiLostStart. appendItem then adds the event under the newest
 * item, with one sub-element per map entry, and the whole document is rewritten. loadLogs reads
 * the same file back with a pull parser into LogItem objects in document order, oldest first. Each
 * completed save also raises the has_new_log preference that LogActivity clears.
 */
package com.melrelix.easyfinder.log;

import android.content.Context;
import android.util.Xml;

import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogStore {

    /**
     * Returns null when the file cannot be opened, since the list is only created on the
     * START_DOCUMENT event; if parsing fails partway, the items completed before the error are
     * returned.
     */
    public static List loadLogs(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/log.txt";
        List<LogItem> logItems = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(new File(path));
            BufferedReader xml = new BufferedReader(fileReader);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xml);
            int eventType = parser.getEventType();
            LogItem logItem = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    logItems = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    LogUtil.info("Log", "parser:" + parser.getName());
                    // Tags are matched by name at any depth, so a section element and the value
                    // elements nested in it are all handled while the current item is open; tags
                    // outside an item are ignored because logItem is null.
                    if ("item".equals(parser.getName())) {
                        logItem = new LogItem();
                    }
                    if (logItem != null) {
                        if ("AutoAntiLostStart".equals(parser.getName())) {
                            // Storing the tag name marks the section as present; its values come
                            // from the nested elements handled below.
                            logItem.autoAntiLostStart = parser.getName();
                        }
                        if ("TriggeredStartTime".equals(parser.getName())) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, which the next() at the loop bottom then steps past.
                            logItem.triggeredStartTime = parser.nextText();
                        }
                        if ("SnapShoot".equals(parser.getName())) {
                            logItem.snapShoot = parser.getName();
                        }
                        if ("PicturePath".equals(parser.getName())) {
                            logItem.picturePath = parser.nextText();
                        }
                        if ("PhoneLocation".equals(parser.getName())) {
                            logItem.phoneLocation = parser.getName();
                        }
                        if ("Longitude".equals(parser.getName())) {
                            logItem.longitude = parser.nextText();
                        }
                        if ("Latitude".equals(parser.getName())) {
                            logItem.latitude = parser.nextText();
                        }
                        if ("Backup".equals(parser.getName())) {
                            logItem.backup = parser.getName();
                        }
                        if ("ContactsCount".equals(parser.getName())) {
                            logItem.contactsCount = parser.nextText();
                        }
                        if ("TrackingStart".equals(parser.getName())) {
                            logItem.trackingStart = parser.getName();
                        }
                        if ("TrackingStartTime".equals(parser.getName())) {
                            logItem.trackingStartTime = parser.nextText();
                        }
                        if ("TrackingEnd".equals(parser.getName())) {
                            logItem.trackingEnd = parser.getName();
                        }
                        if ("TrackingEndTime".equals(parser.getName())) {
                            logItem.trackingEndTime = parser.nextText();
                        }
                        if ("WipeData".equals(parser.getName())) {
                            logItem.wipeData = parser.getName();
                        }
                        if ("WipeDataTime".equals(parser.getName())) {
                            logItem.wipeDataTime = parser.nextText();
                        }

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // An entry is added only when its item element closes, so an item cut off by a
                    // parse error is dropped.
                    if (logItem != null && "item".equals(parser.getName())) {
                        LogUtil.warn("Log", "item:" + logItem.toString());
                        logItems.add(logItem);
                        logItem = null;
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return logItems;
    }

    /**
     * Records one event: logInType names the section element, and each itemValue entry becomes a
     * child element with the value as text, e.g. type PhoneLocation with Longitude and Latitude
     * entries. Any exception is printed and has_new_log is then not set.
     */
    public static void saveLog(Context context, String logInType, Map<String, String> itemValue) {
        String path = context.getFilesDir().getAbsolutePath() + "/log.txt";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        Transformer transformer = null;
        DocumentBuilder builder = null;
        Node root = null;
        File file = new File(path);
        try {
            builder = factory.newDocumentBuilder();
            // A missing file gets a fresh document with an empty Log root; an existing one is
            // parsed, and its first Log element becomes the root that new items hang from.
            if (!file.exists()) {
                file.createNewFile();
                doc = builder.newDocument();
                root = doc.createElement("Log");
                doc.appendChild(root);

            } else {
                doc = builder.parse(file);
                root = doc.getElementsByTagName("Log").item(0);
            }

            // add a new Element
            if (logInType.equals("AutoAntiLostStart")) {
                // Only AutoAntiLostStart opens a new item; every other event type is added to
                // whichever item is last, so events must follow the start event of their session.
                root.appendChild(doc.createElement("item"));
            }
            appendItem(doc, logInType, itemValue, root);
            // Out put to an XML file
            transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);
            // The whole document is written out on each save, replacing the file's previous
            // contents.
            FileOutputStream fos = new FileOutputStream(file);
            StreamResult result = new StreamResult(fos);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(source, result);
            fos.close();

            // Set only after the write completes, telling LogActivity that unseen entries exist.
            PrefsRegistry.getInstance2(context).antilostPrefs.setBoolean(SettingKey.has_new_log, true);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }

    }


    private static void appendItem(Document doc, String logType, Map<String, String> itemValue, Node root) {
        // getElementsByTagName returns a live NodeList, so after the removal below its length and
        // indices already reflect the dropped node. Because a start event appends an item just
        // before this call, ten stored items plus the new one give eleven; the first is removed
        // and ten remain.
        NodeList logNode = doc.getElementsByTagName("item");
        Node first = logNode.item(0);
        // Drop the oldest item once more than ten are stored
        if (logNode.getLength() > 10) {
            first.getParentNode().removeChild(first);
        }
        // Covers an event arriving before any start event: an item is created so the event has a
        // parent, and the list is fetched again.
        if (logNode.getLength() < 1) {
            root.appendChild(doc.createElement("item"));
            logNode = doc.getElementsByTagName("item");
            LogUtil.info("Log", "length:" + logNode.getLength());
        }
        // The last item in document order is the newest, so events always attach to the most
        // recent session.
        Node currItem = logNode.item(logNode.getLength() - 1);
        Node log = doc.createElement(logType);
        for (Map.Entry<String, String> entry : itemValue.entrySet()) {
            Node item = doc.createElement(entry.getKey());
            item.appendChild(doc.createTextNode(entry.getValue()));
            log.appendChild(item);
        }
        currItem.appendChild(log);
    }

}
