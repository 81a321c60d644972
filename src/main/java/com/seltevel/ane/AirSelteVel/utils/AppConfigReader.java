/*
 * Reads version and id strings from an app_config.xml file, first from the packaged assets and
 * otherwise from the app's external files directory. Each public getter asks readXMLNodes for
 * every settings element, and readXMLNodes parses the text through StringToDocument. The getters
 * keep the text of the last matching child tag they find. Each call reads and parses the file
 * again, and nothing is cached between calls.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AppConfigReader {
    /**
     * A null node list means neither copy could be read or parsed, and the result is then "0".
     * When settings elements exist but none holds production_app_id, the result stays null.
     */
    public static String getAppProductionID(Context _context){
        String _value = null;
        NodeList _settings = readXMLNodes(_context, "settings");
        if(_settings == null){
            _value = "0";
        } else {
            // getElementsByTagName searches all descendants, so a deeper nested tag also matches.
            // When several settings elements carry the tag, later ones overwrite earlier ones. For
            // example, two settings blocks holding 7 and 9 give "9".
            for (int _i = 0; _i < _settings.getLength(); _i++) {
                Node _node = _settings.item(_i);
                if (_node.getNodeType() == Node.ELEMENT_NODE) {
                    Element _element = (Element) _node;
                    if (_element.getElementsByTagName("production_app_id").item(0) != null) {
                        _value = _element.getElementsByTagName("production_app_id").item(0).getTextContent();
                    }
                }
            }
        }
        return _value;
    }

    /**
     * Works like getAppProductionID, but reads the app_version tag and falls back to "0.0.0" when
     * no config could be read.
     */
    public static String getAppVersion(Context _context){
        String _value = null;
        NodeList _settings = readXMLNodes(_context, "settings");
        if(_settings == null){
            _value = "0.0.0";
        } else {
            for (int _i = 0; _i < _settings.getLength(); _i++) {
                Node _node = _settings.item(_i);
                if (_node.getNodeType() == Node.ELEMENT_NODE) {
                    Element _element = (Element) _node;
                    if (_element.getElementsByTagName("app_version").item(0) != null) {
                        _value = _element.getElementsByTagName("app_version").item(0).getTextContent();
                    }
                }
            }
        }
        return _value;
    }

    /**
     * Reads the build_version tag and falls back to "0.0" when no config could be read. It returns
     * null when settings exist without that tag.
     */
    public static String getBuilderVersion(Context _context){
        String _value = null;
        NodeList _settings = readXMLNodes(_context, "settings");
        if(_settings == null){
            _value = "0.0";
        } else {
            for (int _i = 0; _i < _settings.getLength(); _i++) {
                Node _node = _settings.item(_i);
                if (_node.getNodeType() == Node.ELEMENT_NODE) {
                    Element _element = (Element) _node;
                    if (_element.getElementsByTagName("build_version").item(0) != null) {
                        _value = _element.getElementsByTagName("build_version").item(0).getTextContent();
                    }
                }
            }
        }
        return _value;
    }

    /**
     * Returns the elements named _nodes from the first config copy that parses. A parsed document
     * always yields a NodeList, so an asset with no matching elements returns an empty list and
     * the external copy is not tried.
     */
    private static NodeList readXMLNodes(Context _context, String _nodes){
        NodeList _node_list = null;
        try {
            InputStream _input_stream = _context.getAssets().open("app_config.xml");
            int _size = _input_stream.available();
            byte[] _buffer = new byte[_size];
            _input_stream.read(_buffer);
            _input_stream.close();
            // The bytes are decoded with the platform default charset.
            String _app_config_contents = new String(_buffer);
            Document _document = StringToDocument(_app_config_contents);
            // When StringToDocument returns null, this line throws a NullPointerException. The
            // generic catch takes it, leaves _node_list null and lets the external-file fallback
            // run.
            _document.getDocumentElement().normalize();
            _node_list = _document.getElementsByTagName(_nodes);
        } catch (IOException e) {
            Logger.d("AirSelteVel", "AppConfigReader:IOException While reading config xml");
            Logger.d("AirSelteVel", "AppConfigReader:Error Type: " + e);
        } catch (Exception e) {
            Logger.d("AirSelteVel", "AppConfigReader:Exception while reading config xml");
            Logger.d("AirSelteVel", "AppConfigReader:Error type: " + e);
        }
        // Fall back to the copy in the external files directory
        if(_node_list == null) {
            // getExternalFilesDir(null) returns null when external storage is unavailable, so the
            // method returns null and the getters use their defaults.
            File _files_dir = _context.getExternalFilesDir(null);
            if (_files_dir == null) {
                _node_list = null;
            } else {
                String _app_config = _files_dir.getAbsolutePath() + "/app_config.xml";
                StringBuilder _string_builder = new StringBuilder();
                try (BufferedReader _reader = new BufferedReader(new FileReader(_app_config))) {
                    String _line;
                    while ((_line = _reader.readLine()) != null) {
                        // Lines are rejoined with "\n", so the original line endings are not kept.
                        // The XML parse does not depend on them.
                        _string_builder.append(_line).append("\n");
                    }
                    Document _document = StringToDocument(_string_builder.toString());
                    _document.getDocumentElement().normalize();
                    _node_list = _document.getElementsByTagName(_nodes);
                } catch (IOException e) {
                    Logger.d("AirSelteVel", "AppConfigReader:Exception while reading config xml");
                    Logger.d("AirSelteVel", "AppConfigReader:Error type: " + e);
                } catch (Exception e) {
                    Logger.d("AirSelteVel", "AppConfigReader:Exception while reading config xml");
                    Logger.d("AirSelteVel", "AppConfigReader:Error type: " + e);
                }
            }
        }
        return  _node_list;
    }

    /**
     * Parses a whole XML string into a DOM Document. It prints the stack trace and returns null on
     * any failure, so callers must check for null or catch the exception that follows.
     */
    private static Document StringToDocument(String _data){
        DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
        Document doc;
        try {
            DocumentBuilder builder = _factory.newDocumentBuilder();
            // Never load external entities referenced by the config file
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String _public_id, String _system_id) {
                    // Any external entity or DTD the file references resolves to empty input, so
                    // parsing never fetches another file or URL.
                    return new InputSource(new StringReader(""));
                }
            });
            doc = builder.parse(new InputSource(new StringReader(_data )));
        } catch (Exception e) {
            e.printStackTrace();
            doc =  null;
        }
        return doc;
    }
}
