/*
 * Parses a compact, JSON-like text into a tree of ConfigValue nodes. load() first removes every
 * space, CR and LF, including those inside values, and then getValue chooses by the first
 * character: '{' gives a map, '[' gives a list, and anything else is kept as a plain string.
 * readConfig and readArray track bracket depth in `cnt` and split entries only at commas at depth
 * 1. Each nested part is passed back to getValue, which recurses. The ConfigValue accessors return
 * the caller's default whenever a key, index or type does not match.
 */
package com.bririmex.engine;

import java.util.HashMap;
import java.util.Map;

public class ConfigParser {

    enum ValueType {
        ASVALUE, ASLIST, ASMAP
    }

    /**
     * An inner class, so instances are created through a ConfigParser, as getValue does.
     */
    class ConfigValue {
        ValueType type;
        String value;
        GrowableArray<ConfigValue> valueList;
        Map<String, ConfigValue> valueMap;

        /**
         * Both collections exist on every node, so count() and contains() work on any type and
         * return 0 or false for plain values.
         */
        ConfigValue() {
            valueList = new GrowableArray<ConfigValue>(ConfigValue.class);
            valueMap = new HashMap<String, ConfigValue>();
        }

        boolean isValue() {
            return type == ValueType.ASVALUE;
        }

        boolean isList() {
            return type == ValueType.ASLIST;
        }

        boolean isMap() {
            return type == ValueType.ASMAP;
        }

        /**
         * Integer.parseInt throws NumberFormatException when a stored value such as "abc" is not a
         * whole number.
         */
        int toInt(String key, int defInt) {
            if (valueMap.containsKey(key) && valueMap.get(key).isValue()) {
                return Integer.parseInt(valueMap.get(key).value);
            } else {
                return defInt;
            }
        }

        String toString(String key, String defString) {
            if (valueMap.containsKey(key) && valueMap.get(key).isValue()) {
                return valueMap.get(key).value;
            } else {
                return defString;
            }
        }

        /**
         * Reads a key from the map stored at a list position, for lists of records such as
         * "[{x:1},{x:2}]".
         */
        int toInt(int index, String key, int defInt) {

            if (isList() && index >= 0 && index < count() && valueList.values[index].isMap()) {
                return valueList.values[index].toInt(key, defInt);
            } else {
                return defInt;
            }
        }

        String toString(int index, String key, String defString) {
            if (isList() && index >= 0 && index < count() && valueList.values[index].isMap()) {
                return valueList.values[index].toString(key, defString);
            } else {
                return defString;
            }
        }

        int toInt(int index, int defInt) {
            if (isList() && index >= 0 && index < count() && valueList.values[index].isValue()) {
                return Integer.parseInt(valueList.values[index].value);
            } else {
                return defInt;
            }
        }

        String toString(int index, String defString) {
            if (isList() && index >= 0 && index < count() && valueList.values[index].isValue()) {
                return valueList.values[index].value;
            } else {
                return defString;
            }
        }

        int count(){ return valueList.size; }

        /**
         * Looks only at map keys, so it is false for list and plain nodes, whose maps stay empty.
         */
        boolean contains(String name) {
            return valueMap.containsKey(name);
        }

        boolean contains(int index, String name) {
            return isList() && index >= 0 && index < count() && valueList.values[index].isMap() && valueList.values[index].contains(name);
        }
    }

    ConfigValue load(String content) {

        String cleanContent = "";

        for (int i = 0; i < content.length(); i++) {
            switch (content.charAt(i)) {
                case '\r':
                case '\n':
                // Removing every space joins words, so "New York" is stored as "NewYork".
                case ' ':
                    //skip
                    break;
                default:
                    cleanContent += content.charAt(i);
            }
        }

        ConfigValue value = getValue(cleanContent);
        return value;
    }

    /**
     * For "{a:1,b:[2,3]}", the outer '{' is dropped and "a" becomes a key when ':' is reached. The
     * comma at depth 1 stores a → "1". The nested "[2,3]" is collected whole, because its comma is
     * at depth 2. The final '}' ends the loop, and the code after it stores b.
     */
    Map<String, ConfigValue> readConfig(String content) {
        Map<String, ConfigValue> valueMap = new HashMap<String, ConfigValue>();
        String key = "";
        boolean waitKey = true;
        String value = "";
        int cnt = 0;

        for (int i = 0; i < content.length(); i++) {
            boolean use = false;

            // A comma closes the current entry only at depth 1, so commas inside nested brackets
            // stay in the value.
            if (content.charAt(i) == ',' && cnt == 1) {
                // Entries with an empty key or value are dropped. A repeated key keeps its last
                // value, because HashMap.put replaces it.
                if (key.length() > 0 && value.length() > 0) {
                    valueMap.put(key, getValue(value));
                }
                key = "";
                value = "";
                waitKey = true;
                continue;
            }

            if (content.charAt(i) == '{' || content.charAt(i) == '[') {
                // The outermost opening bracket is not copied, but inner ones are, so nested text
                // keeps its brackets for getValue.
                if (cnt != 0) {
                    use = true;
                }
                cnt++;
            } else if (content.charAt(i) == '}' || content.charAt(i) == ']') {
                use = true;
                cnt--;
                if (cnt == 0) {
                    // Leaving at the closing bracket means any text after the outer '}' is
                    // ignored.
                    break;
                }

            } else if (waitKey && content.charAt(i) == ':') {
                waitKey = false;
                continue;
            } else {
                use = true;
            }

            if (use) {
                if (waitKey) {
                    key += content.charAt(i);
                } else {
                    value += content.charAt(i);
                }
            }
        }

        // The last entry has no trailing comma, so it is stored here.
        if (key.length() > 0 && value.length() > 0) {
            valueMap.put(key, getValue(value));
        }

        return valueMap;
    }

    GrowableArray<ConfigValue> readArray(String content) {
        GrowableArray<ConfigValue> valueList = new GrowableArray<ConfigValue>(ConfigValue.class);
        String value = "";
        int cnt = 0;

        for (int i = 0; i < content.length(); i++) {
            // Unlike readConfig, every character is copied by default, because list items have no
            // keys.
            boolean use = true;

            if (content.charAt(i) == ',' && cnt == 1) {
                if (value.length() > 0) {
                    valueList.push_back(getValue(value));
                }
                value = "";
                continue;
            }

            if (content.charAt(i) == '{' || content.charAt(i) == '[') {
                if (cnt == 0) {
                    use = false;
                }
                cnt++;
            } else if (content.charAt(i) == '}' || content.charAt(i) == ']') {
                use = true;
                cnt--;
                if (cnt == 0) {
                    break;
                }
            }

            if (use) {
                value += content.charAt(i);
            }
        }

        // For "[1,{x:2}]", this stores the map item "{x:2}", while the comma stored "1" earlier.
        if (value.length() > 0) {
            valueList.push_back(getValue(value));
        }
        return valueList;
    }

    /**
     * Empty content stays a plain value holding "". Text that is not wrapped, such as "12", is
     * stored as is.
     */
    ConfigValue getValue(String content) {
        ConfigValue value = new ConfigValue();
        value.type = ValueType.ASVALUE;
        value.value = content;

        if (content.length() > 0) {
            if (content.charAt(0) == '{') {
                value.valueMap = readConfig(content);
                value.type = ValueType.ASMAP;
            } else if (content.charAt(0) == '[') {
                value.valueList = readArray(content);
                value.type = ValueType.ASLIST;
            }
        }

        return value;
    }
}
