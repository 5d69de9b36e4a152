/*
 * Turns JAXB-bound objects into indented XML or JSON, and reads XML files back into objects. Every
 * call builds a new JAXBContext from the given class, so no state is kept between calls. The
 * writing methods return without output when the object is null. Reading goes through a
 * namespace-aware SAX reader with external entities and external DTD loading turned off, fed by a
 * UTF-8 reader.
 */
package com.wm.utils.xml;

import com.sun.jersey.api.json.JSONJAXBContext;
import com.sun.jersey.api.json.JSONMarshaller;
import com.wm.utils.io.FileUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class Parser {

   
    public static void xmlise(Object obj, Class objClass) throws Exception {
        // Passing a null path makes the three-argument overload print to standard output.
        xmlise(obj, objClass, null /* fileUri */);
    }

    public static void jsonise(Object obj, Class objClass) throws Exception {
        if (null == obj)
            return;

        JSONMarshaller jsonMarshaller = JSONJAXBContext.getJSONMarshaller(JAXBContext.newInstance(objClass).createMarshaller());
        // The Jersey formatted property indents the JSON, matching the pretty-printed XML output.
        jsonMarshaller.setProperty("com.sun.jersey.api.json.JSONMarshaller.formatted", true);

        // Elements of an Iterable are written one after another as separate JSON documents, not as
        // an array; an empty Iterable writes nothing.
        if (Iterable.class.isInstance(obj)) {
            for (Object item : (Iterable) obj)
                jsonMarshaller.marshallToJSON(item, System.out);
        } else
            jsonMarshaller.marshallToJSON(obj, System.out);

    }

    /**
     * Same as the standard-output variant, but writes to the given stream.
     */
    public static void jsonise(Object obj, Class objClass, OutputStream os) throws Exception {

        if (null == obj)
            return;

        JSONMarshaller jsonMarshaller = JSONJAXBContext.getJSONMarshaller(JAXBContext.newInstance(objClass).createMarshaller());
        jsonMarshaller.setProperty("com.sun.jersey.api.json.JSONMarshaller.formatted", true);

        if (Iterable.class.isInstance(obj)) {
            for (Object item : (Iterable) obj)
                jsonMarshaller.marshallToJSON(item, os);
        } else
            jsonMarshaller.marshallToJSON(obj, os);

    }

    /**
     * Writer counterpart of the stream variant, so characters rather than bytes are emitted.
     */
    public static void jsonise(Object obj, Class objClass, Writer writer) throws Exception {

        if (null == obj)
            return;

        JSONMarshaller jsonMarshaller = JSONJAXBContext.getJSONMarshaller(JAXBContext.newInstance(objClass).createMarshaller());
        jsonMarshaller.setProperty("com.sun.jersey.api.json.JSONMarshaller.formatted", true);

        if (Iterable.class.isInstance(obj)) {
            for (Object item : (Iterable) obj)
                jsonMarshaller.marshallToJSON(item, writer);
        } else
            jsonMarshaller.marshallToJSON(obj, writer);

    }

    public static void xmlise(Object obj, Class objClass, String fileUri) throws Exception {
        if (null == obj)
            return;

        JAXBContext jaxbContext = JAXBContext.newInstance(objClass);
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        // output pretty printed
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // A null path prints to standard output; otherwise the string is used as a plain file path
        // and is not parsed as a URI.
        if (null == fileUri) {
            jaxbMarshaller.marshal(obj, System.out);
        } else
            jaxbMarshaller.marshal(obj, new File(fileUri));

    }

    /**
     * unmarshal xml file to object
     */
    public static <T> T unxmlise(final String filePath, Class<T> classType) throws Exception {
        JAXBContext jaxbContext = JAXBContext.newInstance(classType);

        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

        // parse with external entities disabled
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // Namespace awareness lets JAXB match elements declared with namespaces in the bound
        // classes.
        parserFactory.setNamespaceAware(true);
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Wrapping this reader in a SAXSource makes the unmarshaller parse with these features
        // instead of its default parser setup.
        XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();

        // The cast is unchecked, so a root element bound to another type only fails with
        // ClassCastException where the caller uses the result.
        @SuppressWarnings("unchecked")
        T ret = (T) jaxbUnmarshaller.unmarshal(
                new SAXSource(xmlReader, new InputSource(FileUtils.getReader(filePath, "UTF-8"))));

        return ret;
    }

}
