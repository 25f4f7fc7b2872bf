package com.qihoo.gamecenter.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * IO相关的辅助方法：关闭流、复制字符、读写字符串。
 */
public class IoUtils {
	/**
	 * 复制字符时使用的缓冲区大小
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/**
	 * 关闭指定的{@link Closeable}。 如果该参数的值为null，则什么也不做。
	 * 
	 * @param closeable
	 *            Closeable对象
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (null != closeable) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * 关闭指定的{@link InputStream}。 如果该参数的值为null，则什么也不做。
	 * 
	 * @param inputStream
	 *            输入流
	 */
	public static void closeQuietly(InputStream inputStream) {
		closeQuietly((Closeable) inputStream);
	}

	/**
	 * 关闭指定的{@link OutputStream}。 如果该参数的值为null，则什么也不做。
	 * 
	 * @param outputStream
	 *            输出流
	 */
	public static void closeQuietly(OutputStream outputStream) {
		closeQuietly((Closeable) outputStream);
	}

	/**
	 * 关闭指定的{@link Reader}。 如果该参数的值为null，则什么也不做。
	 * 
	 * @param reader
	 *            {@link Reader} to be closed
	 */
	public static void closeQuietly(Reader reader) {
		closeQuietly((Closeable) reader);
	}

	/**
	 * 关闭指定的{@link Socket}. 如果该参数的值为null，则什么也不做。
	 * 
	 * @param sock
	 *            Socket
	 */
	public static void closeQuietly(Socket sock) {
		if (null != sock) {
			try {
				sock.close();
			} catch (IOException ioe) {
				// ignored
			}
		}
	}

	/**
	 * 复制一个{@link Reader}的所有字符到一个{@link Writer}.
	 * 
	 * @param reader
	 *            要读取的Reader
	 * @param writer
	 *            要写入的Writer
	 * @return 复制的字符数
	 * @throws NullPointerException
	 *             如果input或者output为null
	 * @throws IOException
	 *             如果发生任何其他IO错误
	 */
	public static long copy(Reader reader, Writer writer) throws IOException {
		char[] buffer = new char[DEFAULT_BUFFER_SIZE];
		long count = 0;
		int n = 0;
		while (-1 != (n = reader.read(buffer))) {
			writer.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * 复制一个{@link Reader}中所有的字符到一个{@link Writer}中
	 * 
	 * @param reader
	 *            要读取的Reader
	 * @param writer
	 *            要写入的Writer
	 * @return 复制的字符数据，如果大于Integer.MAX_VALUE则返回-1
	 * @throws NullPointerException
	 *             如果input或者output为null
	 * @throws IOException
	 *             如果发生任何其他IO错误
	 */
	public static int copyLimited(Reader reader, Writer writer)
			throws IOException {
		long count = copy(reader, writer);
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	/**
	 * 从一个{@link InputStream输入流}复制字节到一个{@link Writer}，
	 * 使用平台的默认字符集来读取inputStream中的数据。
	 * 
	 * @param inputStream
	 *            要读取的一个{InputStream}
	 * @param outWriter
	 *            要写入的{@link Writer}
	 * @throws NullPointerException
	 *             如果input或output为null
	 * @throws IOException
	 *             如果发生任何IO错误
	 */
	public static void copyStream(InputStream inputStream, Writer outWriter)
			throws IOException {
		Reader in = new InputStreamReader(inputStream);
		copyLimited(in, outWriter);

	}

	/**
	 * 从一个{@link InputStream 输入流}复制字节到一个{@link Writer}
	 * 
	 * @param inputStream
	 *            要读取的InputStream
	 * @param writer
	 *            要写入的Writer
	 * @param encoding
	 *            编码格式，如果这个参数为null则使用默认字符集。
	 * 
	 * @throws NullPointerException
	 *             如果input或output为null
	 * @throws IOException
	 *             如果发生IO错误
	 */
	public static void copyStreamWithCharset(InputStream inputStream,
			Writer writer, String encoding) throws IOException {
		if (encoding == null) {
			copyStream(inputStream, writer);
		} else {
			Reader in = new InputStreamReader(inputStream, encoding);
			copyLimited(in, writer);
		}
	}

	/**
	 * 从{@link InputStream}通过{@link StringWriter}读取数据到{@link String}
	 * 
	 * @param inputStream
	 *            要读取的{@link InputStream}
	 * @param encoding
	 *            编码格式，如果这个参数为null则使用平台的默认字符集
	 * @return 从{@link InputStream}通过{@link StringWriter}读取到的字符串
	 * @throws NullPointerException
	 *             如果输入流为null
	 * @throws IOException
	 *             如果发生IO错误
	 */
	public static String readStream(InputStream inputStream, String encoding)
			throws IOException {
		StringWriter writer = new StringWriter();
		copyStreamWithCharset(inputStream, writer, encoding);
		return writer.toString();
	}

	/**
	 * 把一个{@code String}写入{@link OutputStream}，使用平台的默认编码。
	 * 字符串为null时什么也不做。
	 * 
	 * @param data
	 *            要写入字符流
	 * @param output
	 *            要写入的{@link OutputStream}
	 * @throws NullPointerException
	 *             如果data不为null而output为null
	 * @throws IOException
	 *             如果发生IO错误
	 */
	public static void writeString(String data, OutputStream output)
			throws IOException {

		if (null != data) {
			output.write(data.getBytes());
		}
	}

	/**
	 * 把一个{@code String}写入{@link OutputStream}。
	 * 字符串为null时什么也不做。
	 * 
	 * @param data
	 *            要写入字符流
	 * @param output
	 *            要写入的{@link OutputStream}
	 * @param charset
	 *            编码格式，如果为null,则使用平台的默认编码
	 * @throws NullPointerException
	 *             如果data不为null而output为null
	 * @throws IOException
	 *             如果发生IO错误
	 */
	public static void writeStringWithCharset(String data,
			OutputStream output, String charset) throws IOException {

		if (null != data) {
			if (null == charset) {
				writeString(data, output);
			} else {
				output.write(data.getBytes(charset));
			}
		}
	}
}
