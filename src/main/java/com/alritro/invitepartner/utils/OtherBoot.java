/*
 * Converts between dp and pixels using the display density, and wraps text to a pixel width by
 * inserting newlines. wordBreak measures each line with a Paint, and with a TextView when one is
 * given, then breaks where the text overflows. It can also indent continuation lines and append a
 * suffix. The wordbreak overloads call it with an empty suffix and, unless one is given, no line
 * limit.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.alritro.invitepartner.config.DisplayUnit;

public class OtherBoot {
	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest value; e.g. 10 dp at density 2.75 is
		// 27.5 + 0.5, giving 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// E.g. 100 px at density 3.0 is 33.3 + 0.5, which truncates to 33 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	// 输入宽度，自动折行,返回换行的字符串。
    // 自动加两个空格，第一行不用加,maxLine==0表无限制
    public static String wordBreak(String text,Paint paint,int maxWidth,boolean isFH,TextView tv,String strKG,String diffStr,int maxLine){
        int offsetStart = 0, offsetEnd = 0;
        StringBuffer sb=new StringBuffer(text);
        String backStr= null;
        int lineCount = 0;
        // Each pass handles the segment from offsetStart through the next newline; text beyond
        // maxLine lines is left unwrapped.
        for(;offsetStart<sb.length()&&(maxLine == 0||lineCount<maxLine);){
            offsetEnd=sb.indexOf("\n", offsetStart);
            // A newline at the very start of the text is skipped without counting a line.
            if(offsetEnd==0){
                offsetStart++;
                continue;
            }
            lineCount++;
            String strCurrent;
            if (offsetEnd < 0) {
                strCurrent= sb.substring(offsetStart);
            } else {
                strCurrent= sb.substring(offsetStart, offsetEnd + 1);
            }
            // breakText gives how many characters fit in maxWidth; with a TextView, the count is
            // lowered until the measured width falls below maxWidth.
            int c= paint.breakText(strCurrent, true, maxWidth, null);
            
            if(tv!=null){
                while(DisplayUnit.getTextViewLength(tv, sb.substring(offsetStart, offsetStart + c))>=maxWidth){
                    c--;
                }
            }
            
            // A segment that fits whole, or fits apart from its closing newline, needs no break.
            if(c==strCurrent.length()||(c+1==strCurrent.length()&&strCurrent.endsWith("\n"))){ // 下一次，碰着"\n"
                offsetStart += strCurrent.length();
                backStr=strCurrent;
                continue;
            }
            
            // With isFH a newline is inserted at the break point and the rest of the text is left
            // unchanged.
            if(isFH){
                sb.insert((offsetStart + c), '\n');
                offsetStart += c + 1;
            }else{
                sb.insert((offsetStart + c), '\n');
                // Otherwise the remaining text is trimmed and stripped of leading strKG
                // characters. If nothing is left the tail is dropped; if text remains, it replaces
                // the old tail with two leading spaces as indentation.
                String strI=sb.substring(offsetStart+c+1).trim();
                if(strI.length()<=1&&strI.equals(strKG)){/*strKG截出来的很多都是一种字符，e.g "\n"*/
                    sb.replace(offsetStart+c+1, sb.length(),"");
                }else{
                    while(strI.length()>0&&strI.substring(0, 1).equals(strKG)){
                        strI=strI.substring(1, strI.length());
                        if(strI.length()==1){
                            if(strI.equals(strKG)){
                                strI="";
                            }
                            break;
                        }
                    }
                    if(TextUtils.isEmpty(strI)){
                        sb.delete(offsetStart+c, sb.length());
                        offsetStart=offsetStart+c;
                    }else{
                        sb.replace(offsetStart+c+1, sb.length(), strI);
                        sb.insert((offsetStart + c+1), "  ");
                        offsetStart += c + 1;     
                    }
                    
                }
            }
            
        }
        
        
        if(TextUtils.isEmpty(diffStr)){
            return sb.toString();
        }else{
            backStr=sb.substring(sb.lastIndexOf("\n")+1);
            // The suffix goes on its own line when the last line plus the suffix would reach
            // maxWidth.
            if(DisplayUnit.getTextViewLength(tv,backStr+diffStr)>=maxWidth){
                return sb.toString()+"\n"+diffStr;
            }else{
                return sb.toString()+diffStr;
            }
        } 
    }
    
    public static String wordbreak(String text,Paint paint,int maxWidth,boolean isFH,TextView tv,String strKG){
        return wordBreak(text, paint, maxWidth, isFH, tv,strKG,"",0);
    }
    public static String wordbreak(String text,Paint paint,int maxWidth,boolean isFH,TextView tv,String strKG,int maxLine){
        return wordBreak(text, paint, maxWidth, isFH, tv,strKG,"",maxLine);
    }
    // 功能同上。
    public static String wordbreak(String text,Paint paint,int maxWidth,boolean isFH,TextView tv,String strKG,String diffStr){
        return wordBreak(text, paint, maxWidth, isFH, tv,strKG,diffStr,0);
    }
}
