/*
 * Contract for creating fastjson serializers and deserializers for a class, each made from the
 * given SerializeConfig or ParserConfig.
 */
package unnamed;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;

public interface JsonCodecFactory {

    ObjectSerializer createSerializer(SerializeConfig mapping, Class clazz);

    ObjectDeserializer createDeserializer(ParserConfig config, Class clazz);
}
