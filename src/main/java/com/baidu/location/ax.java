/*
 * Holds constants for the location code: a temp-data directory path built from the external
 * storage path when the interface is first initialized, a service name string, and integer codes
 * that carry no behavior of their own.
 */
package com.baidu.location;

import android.os.Environment;

/**
 * 定位服务使用的常量
 */
interface ax {
	
	
	/**
	 * 临时文件存储目录
	 */
	String I = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
	
	/**
	 * baidu_location_service
	 */
	String i = "baidu_location_service";
	
	int d_3 = 0;

	int L = 1;

	int for_ = 2;
	
	int k_2 = 3;
	
	int r_2 = 4;
	
	int Q = 11;

	int else_ = 12;

	int E = 13;

	int goto_ = 14;

	int q_2 = 15;

	int K = 21;

	int G = 22;

	int o_2 = 23;

	int void_ = 24;

	int do__2 = 25;

	int char_ = 26;

	int p = 27;

	int n = 28;

	int h_2 = 31;

	int x_2 = 41;

	int e_2 = 42;

	int case_ = 43;

	int C = 51;

	int f_2 = 52;

	int D = 53;

	int A = 54;

	int B = 55;

	int z_2 = 56;

	int m = 57;

	int M = 61;
	
	int u = 62;
	
	int s_2 = 63;
	
	int N = 64;

	int H = 65;

	int w_2 = 71;
	
	int y_2 = 81;
	
	int v_2 = 91;
	
	int try_ = 92;

	int l_2 = 101;
	
	int F = 12000;

	int O = 5120;
    
    int g_2 = 110;
    
    int int_ = 111;
	
	/**
	 * byte_ has the same value as L (1), so the two cannot both be case labels in one switch.
	 */
	int byte_ = 1;
	
	int t_2 = 201;

	int long_ = 202;

	int if_ = 203;

	int b = 204;

	int P = 205;

	int j_2 = 206;

	int J = 207;

	int new_ = 208;

	int c_3 = 209;
}
