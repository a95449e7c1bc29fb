/*
 * Switches for the writer: whether to add the type name, whether to write complex property values,
 * and whether to use a writer that can also produce an index. A new option writes complex values
 * and nothing else.
 */
package kd.bos.dataentity.serialization;

/**
 * 序列化配置
 */
public class DataEntitySerializerOption {

    private boolean includeType = false;

    /**
     * On by default; when it is off, the map form drops the key and the positional form writes
     * null in its place.
     */
    private boolean includeComplexProperty = true;

    private boolean includeIndex = false;

    public boolean isIncludeType() {
        return includeType;
    }

    public void setIncludeType(boolean includeType) {
        this.includeType = includeType;
    }

    public boolean isIncludeComplexProperty() {
        return includeComplexProperty;
    }

    public void setIncludeComplexProperty(boolean includeComplexProperty) {
        this.includeComplexProperty = includeComplexProperty;
    }

    public boolean isIncludeIndex() {
        return includeIndex;
    }

    public void setIncludeIndex(boolean includeIndex) {
        this.includeIndex = includeIndex;
    }

    /**
     * @return a writer that can also write the index when includeIndex is on
     */
    public DataEntitySerializerWriter createWriter() {
        // Only the index writer has writeIndex; callers that need the index must cast the result.
        return includeIndex ? new DataEntitySerializerWriterWithIndex(this) : new DataEntitySerializerWriter(this);
    }
}
