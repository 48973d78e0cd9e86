package com.fenterex;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An attribute of a start element.
 */
public class AttributeNode {

    /**
     * Names the framework attributes (android.R.attr ids) listed in a binary XML's resource map.
     */
    public static PathResolver resolver = new PathResolver() {
        private Map<Long, String> names;

        @Override
        public synchronized String resolve(long resId) {
            if (names == null) {
                names = new HashMap<>();
                for (Field field : android.R.attr.class.getFields()) {
                    try {
                        names.put((long) field.getInt(null), field.getName());
                    } catch (IllegalAccessException ignore) {
                    }
                }
            }
            return names.get(resId);
        }
    };

    private String namespace;
    private String name;
    private String rawValue;
    private ChunkValue typedValue;
    private String value;

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    public void setTypedValue(ChunkValue typedValue) {
        this.typedValue = typedValue;
    }

    /**
     * The typed value as text, else the raw string. The values here do not depend on the locale.
     */
    public String resolveValue(PathResolver resources, Locale locale) {
        String text = typedValue == null ? null : typedValue.toStringValue(resources);
        return text != null ? text : rawValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
