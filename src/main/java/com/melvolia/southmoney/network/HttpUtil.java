/*
 * Hand-built HTTP clients over HttpURLConnection. postFileToURL uploads one file as a
 * multipart/form-data POST: it opens the connection, setHttpURLConnection sets timeouts, method
 * and the boundary header, writeData streams the form parts and the file bytes, and the body is
 * read only on HTTP 200. Any other outcome yields one of the string constants. The boundary is
 * generated once per upload and must be the same string in the header and in every delimiter
 * writeData writes. getLogin posts URL-encoded credentials and parses the reply with Gson, logging
 * the result instead of returning it.
 */
package com.melvolia.southmoney.network;

import android.util.Log;

import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class HttpUtil {


    private static String TAG = "HttpUtil";

    /**
     * Joined with "; boundary=" in setHttpURLConnection to form the Content-Type header.
     */
    private static final String CONTENT_TYPE = "multipart/form-data";

    /**
     * Form field name under which writeData sends the file part; postFileToURL always passes this
     * value.
     */
    private static final String FIELD_NAME = "docfile";

    /**
     * The base can be overridden with the southmoney.group.api system property.
     * RetrofitClient.SOUTH_MONEY_API reads the same property and default, so uploads reach the
     * same server as the Retrofit group calls.
     */
    private static final String REQUEST_URL = System.getProperty("southmoney.group.api", "http://api.example/Aspx") + "/Mobilephone/MobileGroupInfo.aspx";

    private static final String CRLF = "\r\n";

    /**
     * 30 000 ms, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 30 * 1000;

    private static String TYPE = "UploadFile";

    public static final String SUCCESS = "图片上传成功";

    /**
     * Returned for any non-200 status and after any IOException, so the string alone does not tell
     * server errors from network errors.
     */
    public static final String FAILURE = "图片上传失败";

    public static final String FILE_NOT_EXIST = "图片不存在";

    /**
     * 上传图片
     *
     * @param file     需要上传的文件
     * @param mimeType 文件类型
     * @param typeName 要上传的文件类型名称
     * @return 返回响应的内容
     */
    public static String postFileToURL(File file, String mimeType, String typeName) {
        // Collects the response body; each line gets "\n" appended, so a reply with lines "a" and
        // "b" yields "a\nb\n".
        String tempResult = "";
        // 先检查图片文件是否存在
        if (file == null) {
            // Only a null argument is caught here; a file missing on disk surfaces later as an
            // IOException from FileInputStream and ends in FAILURE.
            return FILE_NOT_EXIST;
        } else {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(REQUEST_URL);
                // A fresh random UUID per upload is passed to both header setup and body writing,
                // so the two always agree.
                String boundary = UUID.randomUUID().toString();
                conn = (HttpURLConnection) url.openConnection();
                // Must run before writeData, because request properties cannot be changed once
                // getOutputStream has opened the connection.
                setHttpURLConnection(conn, boundary);
                writeData(conn, boundary, file, mimeType, FIELD_NAME, typeName);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 请求结果正常
                    // 得到服务器返回的输入流
                    // 将字节流转化为字符流
                    InputStreamReader isr = new InputStreamReader(
                            conn.getInputStream());
                    // 为输入流添加缓冲
                    BufferedReader br = new BufferedReader(isr);
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        tempResult += line + "\n";
                    }
                    Log.e(TAG, "result:" + tempResult);
                    // 关闭输入流
                    isr.close();
                    // Returning inside try still runs the finally block, so the connection is
                    // disconnected before the caller gets the text.
                    return tempResult;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // 断开连接，出错时也关闭其输入流
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return FAILURE;
    }

    /**
     * 对HttpURLConnection进行参数设置
     */
    private static void setHttpURLConnection(HttpURLConnection conn, String boundary) {
        // 设置连接超时时间
        conn.setConnectTimeout(TIME_OUT);

        // 设置读取响应超时
        conn.setReadTimeout(TIME_OUT);

        // 如果要在程序中对流进行操作，必须调用此方法
        conn.setDoInput(true);

        // 让conn对象以流的方式写入数据
        conn.setDoOutput(true);

        // 设置POST方法
        try {
            // The connection is not open yet and POST is a supported method, so this catch only
            // logs.
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        conn.setRequestProperty("Connection", "keep-alive");
        // 设置接收数据编码格式
        conn.setRequestProperty("Charset", "UTF-8");
        // 将请求主体的格式设置为表单格式，"; boundary=" + boundary 指定各部分之间的分界线
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + boundary);

    }

    /**
     * 将需要发送的表单数据和文件数据写入到特定的数据流中
     *
     * @param conn      HttpURLConnection连接
     * @param boundary  分界线
     * @param file      需要上传的文件
     * @param mimeType  要上传的文件格式
     * @param fieldName 文件对应的表单字段名
     * @param typeName  要上传的文件类型名称
     */
    private static void writeData(HttpURLConnection conn, String boundary, File file, String mimeType, String fieldName,
                                  String typeName) throws IOException {
        // 将数据转化为二进制数据后，要用DataOutputStream进行包装。
        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());

        // Every part opens with "--" and the boundary, followed by its headers, a blank line, and
        // then its value.
        ds.writeBytes("--" + boundary + CRLF);
        ds.writeBytes("Content-Disposition:form-data;name=\"Type\"" + CRLF + CRLF + TYPE + CRLF);

        ds.writeBytes("--" + boundary + CRLF);
        ds.writeBytes("Content-Disposition:form-data;name=\"TypeName\"" + CRLF + CRLF + typeName + CRLF);

        ds.writeBytes("--" + boundary + CRLF);
        /**
         * 这里重点注意：
         * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
         * filename是文件的名字，包含后缀名的 比如:abc.png
         * Content-Type: image/pjpeg 中的image/pjpeg为对应文件的文件类型；
         */
        ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + fieldName + "\"; filename=\"" +
                file.getName() + "\"" + CRLF);
        // The empty line after Content-Type ends the part headers; the raw file bytes follow
        // directly.
        ds.writeBytes("Content-Type: " + mimeType + CRLF + CRLF);

        // 获取文件输入流
        FileInputStream fis = new FileInputStream(file);
        // The finally block closes the file stream even when writing to the connection fails, and
        // the IOException still propagates to postFileToURL.
        try {
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            // Writes only the count that read returned, so a final partial chunk, for example 300
            // of 1024 bytes, is sent without padding.
            while ((bytes = fis.read(bufferOut)) != -1) {
                ds.write(bufferOut, 0, bytes);
            }
        } finally {
            // 关闭文件输入流
            fis.close();
        }

        ds.writeBytes(CRLF);
        /**
         * 请求结束标志
         */
        ds.writeBytes("--" + boundary + "--" + CRLF);
        // Pushes all buffered bytes before postFileToURL asks for the response code.
        ds.flush();
    }


    /**
     * A blocking call that sends "account=...&password=..." with both values URL-encoded in UTF-8.
     * On HTTP 200 it collects the reply and parses it into SouthMomentsListItem, which is only
     * logged.
     */
    public void getLogin(final String name, final String pwd) {

        // A fixed endpoint; unlike postFileToURL, this method ignores the southmoney.group.api
        // property.
        String path = "http://192.168.1.125:8080/SouthMoney/servlet/LoginServlet";
        // 用来获取返回的结果
        String result = "";


        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(path);
            // 根据URL生成HttpURLConnection
            connection = (HttpURLConnection) url.openConnection();

            // 发送POST请求
            connection.setRequestMethod("POST");
            connection.setDoInput(true);// 默认为true
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // 得到输出流
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // 构造输出的字符串
            String content = "account=" + URLEncoder.encode(name, "utf-8") + "&password="
                    + URLEncoder.encode(pwd, "utf-8");
            dos.writeBytes(content);
            dos.flush();
            // Closing the stream completes the body before getResponseCode sends the request and
            // reads the status.
            dos.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {// 请求结果正常
                // 得到服务器返回的输入流
                // 将字节流转化为字符流
                InputStreamReader isr = new InputStreamReader(
                        connection.getInputStream());
                // 为输入流添加缓冲
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    result += line + "\n";
                }
                // 关闭输入流
                isr.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭连接，出错时也关闭其输入输出流
            if (connection != null) {
                connection.disconnect();
            }
        }
        // result is still empty here when the status was not 200 or an IOException was caught.
        Log.e("HttpUtil", "result:" + result);
        Gson gson = new Gson();
        Type type = new TypeToken<SouthMomentsListItem>() {
        }.getType();
        // Non-empty text that is not valid JSON makes fromJson throw JsonSyntaxException, which
        // this method does not catch.
        SouthMomentsListItem momentsListItem = gson.fromJson(result, type);
        Log.e("HttpUtil", "southMoneyListItem:" + momentsListItem);
        // 请求失败时返回内容为空，解析结果为null
        if (momentsListItem != null) {
            Log.e("HttpUtil", "message:" + momentsListItem.getResult().getMsg());
        }

    }


}
