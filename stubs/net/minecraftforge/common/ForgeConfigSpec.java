// Stand-in for Forge's ForgeConfigSpec on night-config: records each value's path, default, validator and
// comment, reads values from the config it is given, and corrects missing or invalid ones.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<Comment> sectionComments;
    private volatile CommentedConfig config;

    private record Comment(List<String> path, String text) {
    }

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<Comment> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public void setConfig(CommentedConfig config) {
        // This stub only stores the config and clears caches, where Forge's setConfig also
        // corrects an invalid config and saves a file config; here that needs a separate correct
        // call.
        this.config = config;
        values.forEach(ConfigValue::clearCache);
    }

    /** Forge's load step: writes the default and comment of each missing or invalid value; true when changed. */
    public boolean correct(CommentedConfig target) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            // This stub keeps keys the spec does not define, where Forge's correct removes them,
            // and it returns a flag rather than Forge's count of corrections.
            if (!value.validator.test(target.getRaw(value.path))) {
                target.set(value.path, value.defaultValue);
                changed = true;
            }
            changed |= setComment(target, value.path, value.comment);
        }
        for (Comment comment : sectionComments) {
            changed |= setComment(target, comment.path(), comment.text());
        }
        return changed;
    }

    private static boolean setComment(CommentedConfig target, List<String> path, String comment) {
        return comment != null && !comment.equals(target.setComment(path, comment));
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<Comment> sectionComments = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            if (pendingComment != null) {
                sectionComments.add(new Comment(List.copyOf(currentPath), pendingComment));
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue, Predicate<Object> validator) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(key);
            ConfigValue<T> value = new ConfigValue<>(List.copyOf(path), defaultValue, validator, pendingComment);
            pendingComment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), List.copyOf(sectionComments));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private ForgeConfigSpec spec;
        private volatile T cached;

        private ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            T value = cached;
            if (value == null) {
                CommentedConfig config = spec.config;
                Object raw = config == null ? null : config.getRaw(path);
                value = raw == null ? defaultValue : (T) raw;
                cached = value;
            }
            return value;
        }

        public void clearCache() {
            cached = null;
        }
    }
}
