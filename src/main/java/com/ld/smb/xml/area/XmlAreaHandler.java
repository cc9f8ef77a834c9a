/*
 * Builds the list of provinces from SAX events. A province start tag opens a new ProvinceBean and
 * a city start tag opens a new CityBean. Each district tag adds a DistrictBean, with its name and
 * zipcode, to the open city. End tags close them: a city joins its province at </city> and a
 * province joins the list at </province>, so document order is kept. Tags are matched by qName
 * only, and any other tag is ignored.
 */
package com.ld.smb.xml.area;

import com.ld.smb.bean.area.CityBean;
import com.ld.smb.bean.area.DistrictBean;
import com.ld.smb.bean.area.ProvinceBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：解析 assets/province.xml 的省市区数据
 * 
 * <pre>
 * &lt;root&gt;
 *     &lt;province name="北京市"&gt;
 *         &lt;city name="北京市"&gt;
 *             &lt;district name="东城区" zipcode="100010"/&gt;
 *         &lt;/city&gt;
 *     &lt;/province&gt;
 * &lt;/root&gt;
 * </pre>
 */
public class XmlAreaHandler extends DefaultHandler {

	/** 所有省 */
	private List<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
	/** 当前省 */
	private ProvinceBean provinceBean = null;
	/** 当前市 */
	private CityBean cityBean = null;

	/**
	 * Returns the handler's own list, which is complete only once parsing has reached the end of
	 * the document.
	 */
	public List<ProvinceBean> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("province")) {
			provinceBean = new ProvinceBean();
			provinceBean.setName(attributes.getValue("name"));
			provinceBean.setCityList(new ArrayList<CityBean>());
		} else if (qName.equals("city")) {
			cityBean = new CityBean();
			cityBean.setName(attributes.getValue("name"));
			cityBean.setDistrictList(new ArrayList<DistrictBean>());
		} else if (qName.equals("district")) {
			DistrictBean districtBean = new DistrictBean(attributes.getValue("name"), attributes.getValue("zipcode"));
			cityBean.getDistrictList().add(districtBean);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("city")) {
			provinceBean.getCityList().add(cityBean);
			cityBean = null;
		} else if (qName.equals("province")) {
			provinceList.add(provinceBean);
			provinceBean = null;
		}
	}
}
