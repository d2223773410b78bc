/**
 * Holds a string key and value, each tagged with a byte type; the constructor takes key, keyType,
 * value, valueType in that order.
 */
public class TypedPair
{
        public String key;
        public String value;
        public byte keyType;
        public byte valueType;
        
        public TypedPair ( String key, byte keyType, String value, byte valueType )
    {
        this.key = key;
        this.value = value;
        this.keyType = keyType;
        this.valueType = valueType;
    }
}
//public class TypedPair
