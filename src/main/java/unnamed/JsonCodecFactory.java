package unnamed;

import com.alibaba.fastjson.parser.u1d26;
import com.alibaba.fastjson.serializer.u123a;
import com.alibaba.fastjson.serializer.u12f8;

/**
 * Supplies a serializer and a deserializer for a given class.
 */
public interface JsonCodecFactory {

    u12f8 createSerializer(u123a mapping, Class clazz);

    JsonObjectDeserializer createDeserializer(u1d26 config, Class clazz);
}
