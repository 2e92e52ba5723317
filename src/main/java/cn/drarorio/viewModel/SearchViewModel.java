/*
 * Builds the list of search category entries for a search screen, chosen by an int screen type. A
 * caller passes one of the int constants and a list, and GetSearchModel hands the list to one
 * builder. Each builder appends SearchModel entries that pair a main icon, a "找…:" label, a hint
 * text and a hint icon. All arrays and constants are static and only read. Entries are appended
 * after whatever the list already holds, so a caller that wants a fresh set must clear the list
 * first.
 */
package cn.drarorio.viewModel;

import cn.drarorio.R;
import cn.drarorio.model.SearchModel;

import java.util.List;

/**
 * 搜索的ViewModel
 */
public class SearchViewModel {
    //搜索的所有类型
    public static final int SearchAll=0;//所有的搜索
    public static final int SearchPolicy=1;//政策搜索
    public static final int SearchTechnology=2;//找技术
    public static final int SearchContacts=3;//好友列表界面搜索
    public static final int AddContacts=4;//添加好友界面搜索
    /**
     * GetSearchModel has no case for 5, 7, 8 or 9, so passing SearchMeeting, SearchDaylisten,
     * SearchServerOrg or SearchOrgManager leaves the list unchanged.
     */
    public static final int SearchMeeting=5;//会议搜索
    public static final int SearchServer=6;//服务搜索
    public static final int SearchDaylisten=7;//每日一听搜索
    public static final int SearchServerOrg=8;//服务机构搜索
    public static final int SearchOrgManager=9;//机构成员管理界面搜索

    //搜索界面的图标内容
    private static String[] m_allName={"好友","群组","专家","企业","服务机构","政策资讯","政策解读","每日一听","技术供应","技术需求"};

    /**
     * Parallel to m_allName index by index: index 0 is friend and index 9 is require. GetAllSearch
     * reads all three arrays with the same index, so reordering one array alone mismatches icons,
     * and an extra name throws ArrayIndexOutOfBoundsException.
     */
    private static int[] m_allKeyImage={R.mipmap.icon_searches_friend,R.mipmap.icon_searches_group,R.mipmap.icon_searches_expert,R.mipmap.icon_searches_company
            ,R.mipmap.icon_searches_organization,R.mipmap.icon_searches_ask,R.mipmap.icon_searches_interpretation,R.mipmap.icon_searches_listen
            ,R.mipmap.icon_searches_supply,R.mipmap.icon_searches_require};


    /**
     * Third parallel array. Its icon_search_* values become the entry's main image, while
     * m_allKeyImage's icon_searches_* values become the hint image.
     */
    private static int[] m_allImage={R.mipmap.icon_search_friend,R.mipmap.icon_search_group,R.mipmap.icon_search_expert,R.mipmap.icon_search_company
            ,R.mipmap.icon_search_organization,R.mipmap.icon_search_ask,R.mipmap.icon_search_interpretation,R.mipmap.icon_search_listen
            ,R.mipmap.icon_search_supply,R.mipmap.icon_search_require};



    /**
     * models must be non-null and mutable because every builder calls add on it. A type with no
     * case falls through the switch and adds nothing.
     */
    public static void GetSearchModel(int nType,List<SearchModel> models)
    {
        switch (nType)
        {
            case SearchAll:{
                GetAllSearch(models);
                break;
            }
            case SearchPolicy:{
                GetPolicySearch(models);
                break;
            }
            case SearchTechnology:{
                GetTechnologySearch(models);
                break;
            }
            case SearchContacts:{
                GetContactsSearch(models);
                break;
            }
            case AddContacts:{
                GetAddContactsSearch(models);
                break;
            }
            case SearchServer:{
                GetServerSearch(models);
                break;
            }
        }

    }

    /**
     * Produces one entry per name, ten in all. For example, i=4 gives label "找"+"服务机构"+":" =
     * "找服务机构:", hint "服务机构", image icon_search_organization and hint image
     * icon_searches_organization.
     */
    private static void GetAllSearch(List<SearchModel> models)
    {
        for(int i=0;i<m_allName.length;i++)
        {
            SearchModel model=new SearchModel();
            model.m_nImage=m_allImage[i];
            model.m_szType="找"+m_allName[i]+":";
            model.m_szRemindContent=m_allName[i];
            model.m_nRemindImage=m_allKeyImage[i];
            models.add(model);
        }
    }

    /**
     * Appends three fixed entries in this order: 申报快讯, 最新政策, 政策解读. Like the arrays, it uses
     * icon_search_* for the main image and icon_searches_* for the hint.
     */
    private static void GetPolicySearch(List<SearchModel> models)
    {
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_declare;
        model.m_szType="找申报快讯:";
        model.m_szRemindContent="申报快讯";
        model.m_nRemindImage=R.mipmap.icon_searches_declare;
        models.add(model);

        SearchModel model1=new SearchModel();
        model1.m_nImage=R.mipmap.icon_search_policy;
        model1.m_szType="找最新政策:";
        model1.m_szRemindContent="最新政策";
        model1.m_nRemindImage=R.mipmap.icon_searches_policy;
        models.add(model1);

        SearchModel model2=new SearchModel();
        model2.m_nImage=R.mipmap.icon_search_interpretation;
        model2.m_szType="找政策解读:";
        model2.m_szRemindContent="政策解读";
        model2.m_nRemindImage=R.mipmap.icon_searches_interpretation;
        models.add(model2);

    }

    /**
     * The three entries here also appear in the full list, but they are written out by hand, so an
     * icon change must be made in both places.
     */
    private static void GetTechnologySearch(List<SearchModel> models)
    {
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_expert;
        model.m_szType="找专家:";
        model.m_szRemindContent="专家";
        model.m_nRemindImage=R.mipmap.icon_searches_expert;
        models.add(model);

        SearchModel model1=new SearchModel();
        model1.m_nImage=R.mipmap.icon_search_supply;
        model1.m_szType="找技术供应:";
        model1.m_szRemindContent="技术供应";
        model1.m_nRemindImage=R.mipmap.icon_searches_supply;
        models.add(model1);

        SearchModel model2=new SearchModel();
        model2.m_nImage=R.mipmap.icon_search_require;
        model2.m_szType="找技术需求:";
        model2.m_szRemindContent="技术需求";
        model2.m_nRemindImage=R.mipmap.icon_searches_require;
        models.add(model2);

    }

    /**
     * The same two entries as the first two of the full list, in the same order.
     */
    private static void GetContactsSearch(List<SearchModel> models)
    {
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_friend;
        model.m_szType="找好友:";
        model.m_szRemindContent="好友";
        model.m_nRemindImage=R.mipmap.icon_searches_friend;
        models.add(model);


        SearchModel model1=new SearchModel();
        model1.m_nImage=R.mipmap.icon_search_group;
        model1.m_szType="找群组:";
        model1.m_szRemindContent="群组";
        model1.m_nRemindImage=R.mipmap.icon_searches_group;
        models.add(model1);


    }
    /**
     * Starts with the same two contact entries, then adds expert, service organization and
     * company. This order differs from the full list, where company comes before organization.
     */
    private static void GetAddContactsSearch(List<SearchModel> models)
    {
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_friend;
        model.m_szType="找好友:";
        model.m_szRemindContent="好友";
        model.m_nRemindImage=R.mipmap.icon_searches_friend;
        models.add(model);


        SearchModel model1=new SearchModel();
        model1.m_nImage=R.mipmap.icon_search_group;
        model1.m_szType="找群组:";
        model1.m_szRemindContent="群组";
        model1.m_nRemindImage=R.mipmap.icon_searches_group;
        models.add(model1);

        SearchModel model2=new SearchModel();
        model2.m_nImage=R.mipmap.icon_search_expert;
        model2.m_szType="找专家:";
        model2.m_szRemindContent="专家";
        model2.m_nRemindImage=R.mipmap.icon_searches_expert;
        models.add(model2);

        SearchModel model3=new SearchModel();
        model3.m_nImage=R.mipmap.icon_search_organization;
        model3.m_szType="找服务机构:";
        model3.m_szRemindContent="服务机构";
        model3.m_nRemindImage=R.mipmap.icon_searches_organization;
        models.add(model3);

        SearchModel model4=new SearchModel();
        model4.m_nImage=R.mipmap.icon_search_company;
        model4.m_szType="找企业:";
        model4.m_szRemindContent="企业";
        model4.m_nRemindImage=R.mipmap.icon_searches_company;
        models.add(model4);
    }

    /**
     * The second and third entries use icon_search_server and icon_search_server_demand, icons
     * that the full-list arrays do not include.
     */
    private static void GetServerSearch(List<SearchModel> models)
    {
        SearchModel model=new SearchModel();
        model.m_nImage=R.mipmap.icon_search_organization;
        model.m_szType="找服务机构:";
        model.m_szRemindContent="服务机构";
        model.m_nRemindImage=R.mipmap.icon_searches_organization;
        models.add(model);

        SearchModel model1=new SearchModel();
        model1.m_nImage=R.mipmap.icon_search_server;
        model1.m_szType="找服务:";
        model1.m_szRemindContent="服务";
        model1.m_nRemindImage=R.mipmap.icon_searches_server;
        models.add(model1);

        SearchModel model2=new SearchModel();
        model2.m_nImage=R.mipmap.icon_search_server_demand;
        model2.m_szType="找需求:";
        model2.m_szRemindContent="需求";
        model2.m_nRemindImage=R.mipmap.icon_searches_server_demand;
        models.add(model2);
    }
}
