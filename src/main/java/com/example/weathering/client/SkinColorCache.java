package com.example.weathering.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * Caches the average face colour of each skin texture, so each image is read from the resource
 * manager only once.
 */
public class SkinColorCache {
    /**
     * A concurrent map lets lookups happen from more than one thread. A failed read is cached as
     * the defaults and is not retried.
     */
    private static final ConcurrentHashMap<Identifier, ColorData> CACHE = new ConcurrentHashMap<>();

    public static class ColorData {
        public final float skinLuminance;
        
        // 얼굴 픽셀의 평균 색상 (0~1)
        public final float r;
        public final float g;
        public final float b;

        public ColorData(float skinLuminance, float r, float g, float b) {
            this.skinLuminance = skinLuminance;
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    // 읽기 실패 시 사용할 기본값 (적당한 중간 톤 피부색)
    private static final ColorData DEFAULT_COLORS = new ColorData(0.65f, 0.85f, 0.7f, 0.6f);    
    
    public static ColorData getColors(Identifier skinId) {
        if (skinId == null) return DEFAULT_COLORS;
        
        // The loader runs inside computeIfAbsent, so a given id is computed at most once and later
        // calls return the stored result.
        return CACHE.computeIfAbsent(skinId, id -> {
            try {
                Minecraft client = Minecraft.getInstance();
                if (client != null && client.getResourceManager() != null) {
                    Optional<Resource> res = client.getResourceManager().getResource(id);
                    if (res.isPresent()) {
                        try (InputStream is = res.get().open(); NativeImage img = NativeImage.read(is)) {
                            // The decoded image is used only for sampling here and closed after.
                            return analyzeImage(img);
                        }
                    }
                }
            } catch (Exception e) {
                // 파일 읽기 에러 발생 시 기본값 사용
            }
            return DEFAULT_COLORS;
        });
    }

    public static ColorData analyzeImage(NativeImage image) {
        if (image == null) return DEFAULT_COLORS;
        long totalR = 0, totalG = 0, totalB = 0;
        
        int sampledPixels = 0;
        
        // 마인크래프트 기본 피부의 얼굴 픽셀이 위치한 좌표 (64x32 스킨 기준 X:8~16, Y:8~16)
        int startX = 8; 
        int startY = 8; 
        int endX = 16; 
        int endY = 16;

        try {
            // The loop samples an 8 by 8 square, which is 64 pixels at most.
            for (int x = startX; x < endX; x++) {
                for (int y = startY; y < endY; y++) {
                    int color = image.getPixel(x, y); 
                    
                    // 알파값은 픽셀의 최상위 8비트를 추출하여 0~255 범위로 계산
                    int alpha = (color >> 24) & 0xFF;
                    
                    // 투명하지 않은 픽셀(알파 200 초과)만 샘플링
                    if (alpha > 200) {
                        // Red is read from bits 16 to 23 and blue from the low byte. This matches
                        // the ARGB pixel layout that getPixel returns.
                        totalR += (color >> 16) & 0xFF;
                        totalG += (color >> 8) & 0xFF;
                        totalB += (color & 0xFF);
                        sampledPixels++;
                    }
                }
            }
        } catch (Exception e) {
            // 픽셀 읽기 실패 시 기본값 반환
            return DEFAULT_COLORS;
        }

        // If no pixel passes the alpha test, the defaults are returned, which also avoids dividing
        // by zero.
        if (sampledPixels == 0) return DEFAULT_COLORS;

        // For example, a total red of 12800 over 64 pixels averages 200, and 200 divided by 255
        // gives about 0.784.
        float avgR = (totalR / (float) sampledPixels) / 255.0f;
        float avgG = (totalG / (float) sampledPixels) / 255.0f;
        float avgB = (totalB / (float) sampledPixels) / 255.0f;
        
        // Luminance uses the 0.299, 0.587 and 0.114 weights on values from 0 to 1. Pure white
        // gives 1.0.
        float luminance = 0.299f * avgR + 0.587f * avgG + 0.114f * avgB;
        
        // 반환 시 색상 데이터 포함
        return new ColorData(luminance, avgR, avgG, avgB);
    }
}
