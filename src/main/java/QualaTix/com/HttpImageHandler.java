/*
 * Downloads images over plain HTTP and decodes them into bitmaps scaled toward a height of about
 * 200 pixels, optionally wrapping one in a Drawable sized to fit a container width.
 * getImageFromURL first gates on checkHTTP, then issues a GET and reads the body through
 * readInputStream. Both getBitmap overloads decode in two passes: the first reads only the
 * dimensions, and the second decodes with a sample size derived from the height. Failures are
 * printed and produce a null byte array or bitmap rather than an exception.
 */
package QualaTix.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpImageHandler {
    
    public HttpImageHandler(){
    }
    /**
     * 从路径中获取图片，并按期望高度进行压缩
     * @param urlPath
     * @return Bitmap
     */
    public Bitmap getBitmap(String urlPath) {
        Bitmap map = null;
        BitmapFactory.Options opts = null;
        byte[] data = getImageFromURL(urlPath.trim());
        if (data == null) {
            return null;
        }
        else {
        	opts= new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, so the sample size can be chosen
            // before any pixels are allocated.
            opts.inJustDecodeBounds = true;// 指定图片解码时，返回null图片，但是仍然能够返回图片大小信息
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inJustDecodeBounds = false;
            // 根据期望高度设置缩放比例
            float DesiredHeight=200;
            // Integer division against the 200-pixel target: a 1000-pixel-tall image gives 5, and
            // a 150-pixel image gives 0, which the next check raises to 1 (no subsampling).
            int be = (int) (opts.outHeight / (float) DesiredHeight);
            if (be <= 0)
                be = 1;
            opts.inSampleSize = be;
            
            map = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }

        return map;
    }
    public Bitmap getBitmap(InputStream is) {
        Bitmap map = null;
        BitmapFactory.Options ops = null;
        // Unlike the URL overload, this one goes on to decode whatever readInputStream returns,
        // which is never null. Bytes that cannot be decoded yield a null bitmap from
        // decodeByteArray.
        byte[] data = readInputStream(is);
        if (data == null) {
            return null;
        }
        else {
        	ops= new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;// 指定图片解码时，返回null图片，但是仍然能够返回图片大小信息
            BitmapFactory.decodeByteArray(data, 0, data.length, ops);
            ops.inJustDecodeBounds = false;
            // 根据期望高度设置缩放比例
            float DesiredHeight=200;
            int be = (int) (ops.outHeight / (float) DesiredHeight);
            if (be <= 0)
                be = 1;
            ops.inSampleSize = be;
            
            map = BitmapFactory.decodeByteArray(data, 0, data.length, ops);
        }

        return map;
    }
    /*
     * Downloads the image data from an HTTP URL
     */
    public byte[] getImageFromURL(String urlPath) {
        byte[] data = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        
        // Only URLs whose protocol is http pass. Https and malformed URLs return null without
        // connecting.
        if(!checkHTTP(urlPath))
        	return data;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            /*
             * 该连接用于读取响应数据
             * Default: True，
             */
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(6 * 1000);
            // Any status other than 200 leaves data null.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                data = readInputStream(is);
            }
            else {
                System.out.println("发生异常！");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
            if (is != null) {
                try { 
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
    
    /**
     * @param is Get data stream
     * @return byteArrye
     */
    public byte[] readInputStream(InputStream is) {
        // Copies the stream in 1024-byte chunks until read returns -1. On a read error, the bytes
        // gathered so far are still returned, and the caller's stream is closed here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        try {
            is.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * @param url
     * @return boolean
     */
    public boolean checkHTTP(String url){
    	URL checkUrl = null;
		try {
			checkUrl = new URL(url);
			if(checkUrl!=null){
				String protocol=checkUrl.getProtocol();
				String httpString = "HTTP";
			    // The match ignores case, so "HTTP" and "http" pass but "https" does not.
			    return protocol.toUpperCase().equals(httpString);
			 }else{
				return false;
			 }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**将Bitmap转化为Drawable,为避免图片过大,将根据容器的宽度对图像宽高进行等比收缩
     * @param source
     * @param contanerwidth
     * @param contanerheight
     * @return drawable
     */
    public Drawable BitmapToDrawable(String source,int contanerwidth,int contanerheight){
    	Drawable drawable=null;
    	// A null bitmap yields a null Drawable. Otherwise the image is fetched and decoded again
    	// to build the Drawable.
    	if(getBitmap(source)==null) drawable=null;
    	else{
    		drawable=new BitmapDrawable(getBitmap(source));
    		int width=drawable.getIntrinsicWidth();
    		int heigth=drawable.getIntrinsicHeight(); 
        	int smallwidth,smallheight;
        	// Only wider images shrink, keeping their aspect ratio: 800x600 in a 400-wide
        	// container becomes 400x300, computed as 400*600/800. The container height is not
        	// used.
        	if(width>contanerwidth){
        		smallwidth=contanerwidth;
        		smallheight=smallwidth*heigth/width;
        	}else{
        		smallwidth=width;
        		smallheight=heigth;
        	}
        	drawable.setBounds(0, 0, smallwidth,smallheight);
    	}
    	return drawable;
    }
}
